/*
 * Starts MainActivity the way Telas does and, when a data property is given, saves it with nome
 * through Configuracoes and starts again so the new row is read. It then waits for the photo to
 * draw, prints the countdown line once per simulated second for three seconds, and draws the whole
 * window to a PNG.
 */
package br.com.zalridex.meuniver15;

import static br.com.zalridex.meuniver15.Telas.texto;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command of the README, not a test: launches the main activity under Robolectric,
 * lets the countdown tick, prints the home screen's texts and writes target/inicio.png.
 * With -Dnome=.. -Ddata=dd/MM/yyyy it first saves them through Configuracoes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Telas.abrirInicio();
        // Only data triggers a save; a missing nome saves an empty name.
        if (System.getProperty("data") != null) {
            Telas.definir(System.getProperty("nome", ""), System.getProperty("data"));
            // The first start read the row before the save, so a new one is needed.
            activity = Telas.abrirInicio();
        }
        View foto = activity.findViewById(R.id.imageView1);
        // Any centre pixel that is not fully transparent means Fresco has drawn something.
        Telas.esperar(() -> Color.alpha(Telas.corNoCentro(foto)) != 0);
        ViewGroup crono = activity.findViewById(R.id.linearLayoutCrono);
        for (int segundo = 0; segundo < 3; segundo++) {
            StringBuilder linha = new StringBuilder();
            // Joins the countdown block's children in layout order; each child must be a TextView
            // or the cast throws.
            for (int i = 0; i < crono.getChildCount(); i++) {
                linha.append(((TextView) crono.getChildAt(i)).getText());
            }
            System.out.println(texto(activity, R.id.txtNiverFaltam) + " | " + linha);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println(texto(activity, R.id.txtNome));
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            // Drawing the decor view captures the whole window, not only the content area.
            Telas.desenhar(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
