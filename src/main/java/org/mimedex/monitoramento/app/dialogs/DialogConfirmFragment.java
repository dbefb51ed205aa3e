/*
 * Holds a message given at construction and builds a plain AlertDialog from it whenever the
 * fragment needs its dialog; callers show it through a FragmentManager with a tag.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows one message with an Ok button that only closes it.
 */
public class DialogConfirmFragment extends DialogFragment {

    private String mensagem = "";

    public DialogConfirmFragment(String m) {
        mensagem = m;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mensagem).setPositiveButton("Ok", null);
        return builder.create();
    }
}
