/*
 * Lists the map type options supplied by a PerfilFragment, titled with the given message, and
 * hands the tapped option's position to that fragment's setMapaPadrao. Choosing an item closes the
 * dialog.
 */
package org.mimedex.monitoramento.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.mimedex.monitoramento.app.fragments.PerfilFragment;

public class DialogPerfilMapaOptionFragment extends DialogFragment {
    private String mensagem = "";
    private String[] opcoes;
    private int selecionado = 0;

    private PerfilFragment perfilFragment;

    public DialogPerfilMapaOptionFragment(String m, PerfilFragment perfilFragment) {
        mensagem = m;
        // The options are read from the fragment once, at construction; setOpcoes can replace them
        // before the dialog is built.
        opcoes = perfilFragment.getOpcoesMapa();
        this.perfilFragment = perfilFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mensagem)
                .setItems(opcoes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position in opcoes; for example, tapping the
                        // third item passes 2.
                        perfilFragment.setMapaPadrao(which);
                    }
                });


        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setMensagem(String m){
        mensagem = m;
    }

    public void setOpcoes(String[] v){
        opcoes = v;
    }

    public int getSelecionado(){
        return selecionado;
    }
}
