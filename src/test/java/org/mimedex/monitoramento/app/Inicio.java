/*
 * Runs under Robolectric with native graphics so the screen can be rendered to a bitmap. The
 * server address is set as a system property before MainActivity is built. The main looper is then
 * pumped until another screen is launched, and the resulting screen is printed text by text and
 * written as a PNG.
 */
package org.mimedex.monitoramento.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimedex.monitoramento.app.activity.MainActivity;
import org.mimedex.stub.ServidorStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (surefire's default names leave it out): the host's part only. It starts
 * the server stand-in, points the app at it, launches MainActivity as the launcher would, follows
 * the screen it opens, and prints that screen's texts and a screenshot under target/.
 * Run: mvn -B test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void inicia() throws Exception {
        ServidorStub servidor = new ServidorStub();
        System.setProperty("mimedex.servidor", servidor.getEnderecoConsulta());
        Activity tela = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Up to 100 rounds of running queued main-thread work and sleeping 20 ms, about two
        // seconds plus the work itself, waiting for MainActivity to launch another screen; peek
        // leaves the intent in place for the read below.
        for (int i = 0; i < 100 && shadowOf(tela).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent aberta = shadowOf(tela).getNextStartedActivity();
        // When nothing was launched, tela stays MainActivity and that screen is the one printed
        // and drawn.
        if (aberta != null) {
            tela = Robolectric.buildActivity(Class.forName(aberta.getComponent().getClassName()).asSubclass(Activity.class), aberta).setup().get();
        }
        System.out.println("Tela: " + tela.getClass().getSimpleName());
        View raiz = tela.getWindow().getDecorView();
        imprime(raiz);
        // Measured and laid out at 1080 by 1920 before drawing, because views that were never laid
        // out have no size and would draw nothing into the bitmap.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Bitmap imagem = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // FileOutputStream creates no directories, so target/ must already exist.
        try (FileOutputStream saida = new FileOutputStream("target/inicio.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem: target/inicio.png");
        servidor.para();
    }

    private static void imprime(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView texto = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + texto.getText() + (texto.getHint() != null ? " [" + texto.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            // Depth first, so texts print in view-tree order; EditText and Button are TextViews
            // too and are printed, with any hint in brackets.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprime(((ViewGroup) view).getChildAt(i));
        }
    }
}
