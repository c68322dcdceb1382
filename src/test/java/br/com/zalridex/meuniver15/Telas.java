package br.com.zalridex.meuniver15;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zalridex.meuniver15.activities.Configuracoes;
import br.com.zalridex.meuniver15.activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Opens the app's screens under Robolectric as a user would reach them. */
final class Telas {

    static MainActivity abrirInicio() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Saves a name and a date through the settings screen, as a user does. */
    static void definir(String nome, String data) {
        Configuracoes configuracoes = Robolectric.buildActivity(Configuracoes.class).setup().get();
        ((EditText) configuracoes.findViewById(R.id.edtNome)).setText(nome);
        ((EditText) configuracoes.findViewById(R.id.edtData)).setText(data);
        configuracoes.findViewById(R.id.btnSalvar).performClick();
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, letting Fresco's background threads work, until the condition holds. */
    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 400 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.getAsBoolean());
    }

    /** Draws the view and returns the colour at its centre. */
    static int corNoCentro(View view) {
        return desenhar(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static Bitmap desenhar(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
