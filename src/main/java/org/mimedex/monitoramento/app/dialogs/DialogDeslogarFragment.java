/*
 * Keeps a reference to the PerfilFragment that opened it and builds a two-button AlertDialog; the
 * logout work itself stays in that fragment.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.mimedex.monitoramento.app.fragments.PerfilFragment;

/**
 * Asks for confirmation before leaving; Ok logs out through the profile screen.
 */
public class DialogDeslogarFragment extends DialogFragment {

    private PerfilFragment perfilFragment;

    public DialogDeslogarFragment(PerfilFragment perfilFragment) {
        this.perfilFragment = perfilFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Deseja sair do aplicativo?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Runs once Ok is tapped; Cancelar has no listener, so it just dismisses without
                // calling back.
                perfilFragment.deslogar();
            }
        });
        builder.setNegativeButton("Cancelar", null);
        return builder.create();
    }
}
