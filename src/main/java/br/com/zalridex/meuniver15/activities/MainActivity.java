/*
 * Each create ensures the database has ANIVERSARIO with at least one row, then a fresh start puts
 * the home fragment in the content area. The options menu lists TELAS with each item's id equal to
 * its index, and onOptionsItemSelected maps ids 0 to 3 to a new fragment that replaces the current
 * one. criarBanco opens and closes its own connection, so nothing is held between calls.
 */
package br.com.zalridex.meuniver15.activities;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.zalridex.meuniver15.fragments.Frag00Inicio;
import br.com.zalridex.meuniver15.fragments.Frag01Convidados_ViewPagerFragment;
import br.com.zalridex.meuniver15.fragments.Frag02Tarefas_ViewPagerFragment;
import br.com.zalridex.meuniver15.fragments.Frag05Gastos_ViewPagerFragment;

/**
 * Launcher activity: creates the ANIVERSARIO table on first run, shows the home screen and switches
 * between the four screens from the options menu.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Order matters: an item's id is its index, and the switch below maps those ids to screens.
     */
    static final String[] TELAS = {"Início", "Convidados", "Tarefas", "Gastos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        criarBanco();
        // After a recreation the fragment manager restores the shown screen; only a fresh start
        // adds the home screen.
        if (savedInstanceState == null) {
            mostrarTela(new Frag00Inicio());
        }
    }

    /**
     * Creates ANIVERSARIO with the columns Frag00Inicio reads, and one row of empty strings that the
     * home screen shows until Configuracoes fills it.
     */
    private void criarBanco() {
        SQLiteDatabase bancoDados = openOrCreateDatabase("DBMEUNIVER15.db", MODE_PRIVATE, null);
        bancoDados.execSQL("CREATE TABLE IF NOT EXISTS ANIVERSARIO (aniversario_nome_aniversariante TEXT, "
                + "aniversario_data TEXT, aniversario_cidade TEXT, aniversario_qtd_convidados TEXT, "
                + "aniversario_orcamento TEXT, aniversario_foto TEXT)");
        // Inserting only into an empty table means a second start keeps one row, and a table
        // emptied later gets a new blank row on the next create.
        if (DatabaseUtils.queryNumEntries(bancoDados, "ANIVERSARIO") == 0) {
            bancoDados.execSQL("INSERT INTO ANIVERSARIO VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{"", "", "", "", "", ""});
        }
        bancoDados.close();
    }

    private void mostrarTela(Fragment tela) {
        // replace leaves one screen in android.R.id.content; commit runs later on the main looper,
        // which is why tests idle it before checking.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tela).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < TELAS.length; i++) {
            menu.add(Menu.NONE, i, i, TELAS[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                mostrarTela(new Frag00Inicio());
                return true;
            case 1:
                mostrarTela(new Frag01Convidados_ViewPagerFragment());
                return true;
            case 2:
                mostrarTela(new Frag02Tarefas_ViewPagerFragment());
                return true;
            case 3:
                mostrarTela(new Frag05Gastos_ViewPagerFragment());
                return true;
        }
        // Ids outside 0 to 3 fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
