/*
 * Checks the home screen the way a user reaches it: each test starts MainActivity through Telas,
 * often saves a name and date through Configuracoes first, then reads the texts, dialogs and
 * pixels shown. Within one test the database file persists, so a later start sees what an earlier
 * one wrote. Together the tests cover the first-run row, menu switching, error and no-data
 * dialogs, the countdown and its stop, and the pick-and-crop photo flow. Native graphics mode
 * makes drawn pixels real enough to read colours.
 */
package br.com.zalridex.meuniver15;

import static br.com.zalridex.meuniver15.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zalridex.meuniver15.activities.Configuracoes;
import br.com.zalridex.meuniver15.activities.MainActivity;
import br.com.zalridex.meuniver15.fragments.Frag00Inicio;
import br.com.zalridex.meuniver15.fragments.Frag05Gastos_ViewPagerFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InicioTest {

    /**
     * The current screen is whatever fragment MainActivity last placed in the content container.
     */
    static Fragment tela(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Date text in the dd/MM/yyyy form Configuracoes stores, shifted by dias days from today; a
     * negative dias gives a past date.
     */
    static String daquiA(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    @Test
    public void startCreatesTheTableShowsHomeAndTheMenuSwitchesScreens() {
        // The table and its first row already exist once setup returns.
        MainActivity activity = Telas.abrirInicio();
        assertTrue(tela(activity) instanceof Frag00Inicio);

        SQLiteDatabase banco = activity.openOrCreateDatabase("DBMEUNIVER15.db", 0, null);
        Cursor cursor = banco.rawQuery("SELECT * FROM ANIVERSARIO", null);
        assertEquals(1, cursor.getCount());
        // Six columns, as criarBanco creates them.
        assertEquals(6, cursor.getColumnCount());
        cursor.moveToFirst();
        for (int i = 0; i < 6; i++) {
            assertEquals("", cursor.getString(i));
        }
        banco.close();
        // a date of 9 characters or fewer (here the empty first row) asks for a date
        assertEquals("Defina a data! ;)", texto(activity, R.id.tvCronometroDias));
        assertEquals("", texto(activity, R.id.tvCrono01));

        // RoboMenu is a plain Menu that the test fills by calling onCreateOptionsMenu itself.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titulos.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Início", "Convidados", "Tarefas", "Gastos"), titulos);
        // Item 3 has id 3, which maps to the Gastos fragment; the transaction runs only when the
        // looper idles.
        activity.onOptionsItemSelected(menu.getItem(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela(activity) instanceof Frag05Gastos_ViewPagerFragment);
        activity.onOptionsItemSelected(menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela(activity) instanceof Frag00Inicio);

        // a second start keeps the one row
        Telas.abrirInicio();
        // Opened through the first activity's context; both activities use the same database file.
        banco = activity.openOrCreateDatabase("DBMEUNIVER15.db", 0, null);
        assertEquals(1, banco.rawQuery("SELECT * FROM ANIVERSARIO", null).getCount());
        banco.close();
    }

    @Test
    public void homeShowsNameAndDateOnTwoLines() {
        Telas.abrirInicio();
        // definir needs the table that the start above created.
        Telas.definir("Ana", "25/12/2099");
        // A new start is needed so the home screen reads the saved row; name and date are joined
        // by a newline.
        assertEquals("Ana\n25/12/2099", texto(Telas.abrirInicio(), R.id.txtNome));
    }

    @Test
    public void unreadableTableShowsTheErrorDialogAndTheDefaultName() {
        SQLiteDatabase banco = RuntimeEnvironment.getApplication().openOrCreateDatabase("DBMEUNIVER15.db", 0, null);
        // With this table in place before the first start, CREATE TABLE IF NOT EXISTS keeps it and
        // its row count is already 1, so no blank row is inserted and the home screen's reads of
        // the usual columns fail.
        banco.execSQL("CREATE TABLE ANIVERSARIO (outra TEXT)");
        banco.execSQL("INSERT INTO ANIVERSARIO VALUES ('x')");
        banco.close();

        MainActivity activity = Telas.abrirInicio();
        assertEquals("Meu Aniversário", texto(activity, R.id.txtNome));
        List<String> titulos = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            titulos.add(((ShadowAlertDialog) shadowOf(dialog)).getTitle().toString());
        }
        // Two database error dialogs come first, then the ":(" one, in that order.
        assertEquals(List.of("Erro no Banco de Dados", "Erro no Banco de Dados", ":("), titulos);
    }

    @Test
    public void emptyTableShowsTheDefaultNameAndNoData() {
        MainActivity activity = Telas.abrirInicio();
        SQLiteDatabase banco = activity.openOrCreateDatabase("DBMEUNIVER15.db", 0, null);
        // criarBanco runs only in onCreate, so switching screens afterwards leaves the table
        // empty.
        banco.execSQL("DELETE FROM ANIVERSARIO");
        banco.close();
        // A menu item with id 0 is enough, since the switch reads only the id.
        activity.onOptionsItemSelected(new RoboMenu(activity).add(0, 0, 0, "Início"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meu Aniversário", texto(activity, R.id.txtNome));
        ShadowAlertDialog dialog = (ShadowAlertDialog) shadowOf(ShadowDialog.getLatestDialog());
        assertEquals(":(", dialog.getTitle().toString());
        // With no row the latest dialog carries the no-data message.
        assertEquals(activity.getString(R.string.nao_possue_dados), dialog.getMessage().toString());
    }

    @Test
    public void futureDateCountsDownEachSecond() {
        Telas.abrirInicio();
        Telas.definir("Ana", daquiA(2));
        Activity activity = Telas.abrirInicio();
        // A date two days ahead with no time of day leaves between one and two whole days, shown
        // as 01.
        assertEquals("01", texto(activity, R.id.tvCronometroDias));
        // segundosRestantes folds the four fields into seconds, so one simulated second must lower
        // the total by exactly 1, even across a minute boundary.
        long antes = segundosRestantes(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(antes - 1, segundosRestantes(activity));
        assertEquals("dias", texto(activity, R.id.tvCrono01));

        // leaving the home screen stops its countdown
        TextView segundos = activity.findViewById(R.id.tvCronometroSegundos);
        ((MainActivity) activity).onOptionsItemSelected(new RoboMenu(activity).add(0, 3, 3, "Gastos"));
        // The held TextView stays readable after its screen is replaced.
        shadowOf(Looper.getMainLooper()).idle();
        String parado = segundos.getText().toString();
        // No change over two simulated seconds shows nothing updates the old countdown any more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(parado, segundos.getText().toString());
    }

    /**
     * Fields 01, 10, 05, 30 give ((1·24+10)·60+5)·60+30 = 122730 seconds.
     */
    static long segundosRestantes(Activity activity) {
        return ((Long.parseLong(texto(activity, R.id.tvCronometroDias)) * 24
                + Long.parseLong(texto(activity, R.id.tvCronometroHoras))) * 60
                + Long.parseLong(texto(activity, R.id.tvCronometroMinutos))) * 60
                + Long.parseLong(texto(activity, R.id.tvCronometroSegundos));
    }

    @Test
    public void pastDateShowsTheBigDayAndClearsTheCountdown() {
        Telas.abrirInicio();
        Telas.definir("Ana", daquiA(-1));
        Activity activity = Telas.abrirInicio();
        // Idling runs the posted updates before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A day already past counts as reached, and each listed countdown field is then blank.
        assertEquals(" O Grande Dia Chegou! :D ", texto(activity, R.id.tvCronometroDias));
        for (int id : new int[]{R.id.tvCronometroHoras, R.id.tvCronometroP1, R.id.tvCrono04, R.id.txtNiverFaltam}) {
            assertEquals("", texto(activity, id));
        }
    }

    @Test
    public void tapOnCountdownOrNameOpensSettingsWhoseDateCountsDownAtHome() {
        Intent configurar = null;
        // Both the countdown block and the name open settings; the last intent is kept so
        // Configuracoes starts just as the app started it.
        for (int id : new int[]{R.id.linearLayoutCrono, R.id.txtNome}) {
            MainActivity activity = Telas.abrirInicio();
            activity.findViewById(id).performClick();
            configurar = shadowOf(activity).getNextStartedActivity();
            assertEquals(Configuracoes.class.getName(), configurar.getComponent().getClassName());
            // The home screen finishes itself on opening settings.
            assertTrue(activity.isFinishing());
        }

        Configuracoes configuracoes = Robolectric.buildActivity(Configuracoes.class, configurar).setup().get();
        ((EditText) configuracoes.findViewById(R.id.edtNome)).setText("Bia");
        ((EditText) configuracoes.findViewById(R.id.edtData)).setText(daquiA(30));
        configuracoes.findViewById(R.id.btnSalvar).performClick();
        Intent inicio = shadowOf(configuracoes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertTrue(configuracoes.isFinishing());

        // Starting MainActivity from the returned intent completes the round trip.
        Activity activity = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        assertEquals("Bia\n" + daquiA(30), texto(activity, R.id.txtNome));
        // Thirty days ahead with no time of day leaves 29 whole days and part of another, shown as
        // 29.
        assertEquals("29", texto(activity, R.id.tvCronometroDias));
    }

    @Test
    public void photoShowsPlaceholderThenThePickedAndCroppedImage() throws Exception {
        MainActivity activity = Telas.abrirInicio();
        SimpleDraweeView foto = activity.findViewById(R.id.imageView1);
        // Fresco draws asynchronously, so esperar polls until the centre pixel shows the
        // placeholder's colour.
        Telas.esperar(() -> Telas.corNoCentro(foto) == Color.rgb(0x45, 0x5A, 0x64));

        foto.performClick();
        ShadowActivity casa = shadowOf(activity);
        Intent seletor = casa.peekNextStartedActivityForResult().intent;
        assertEquals("image/*", seletor.getType());

        File escolhida = new File(RuntimeEnvironment.getApplication().getCacheDir(), "escolhida.png");
        // A solid red image keeps a red centre whatever part the crop keeps.
        Bitmap vermelha = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        vermelha.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(escolhida)) {
            vermelha.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file's Uri makes the home screen start the crop activity next.
        casa.receiveResult(seletor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(escolhida)));

        Intent recorte = casa.peekNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), recorte.getComponent().getClassName());
        // setup runs the cropper through its lifecycle so its layout and done button exist.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, recorte).setup().get();
        // the crop frame comes from a background job; done does nothing before it is there
        View pronto = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        Telas.esperar(() -> pronto.performClick() && cropper.isFinishing());

        // The crop result is written to this path on external storage before the result goes back.
        File salva = new File(Environment.getExternalStorageDirectory(), "MeuNiver15/meu_niver_15.JPEG");
        assertTrue(salva.exists());
        // The cropper's own result code and intent are handed back to the home screen, which then
        // shows the saved file.
        casa.receiveResult(recorte, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Red above 200 and green below 50 means the red image has replaced the placeholder.
        Telas.esperar(() -> Color.red(Telas.corNoCentro(foto)) > 200 && Color.green(Telas.corNoCentro(foto)) < 50);
    }
}
