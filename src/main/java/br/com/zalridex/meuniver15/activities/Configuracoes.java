/*
 * Reads the name and date fields only when the button is tapped, writes them into the database
 * MainActivity creates, then starts MainActivity anew and finishes itself, so the home screen
 * reloads from the saved row. The date text is stored exactly as typed.
 */
package br.com.zalridex.meuniver15.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.zalridex.meuniver15.R;

/**
 * Settings screen: saves the name and the date (dd/MM/yyyy) of the ANIVERSARIO row, then opens the
 * home screen again.
 */
public class Configuracoes extends Activity {

    EditText edtNome;
    EditText edtData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracoes);
        edtNome = findViewById(R.id.edtNome);
        edtData = findViewById(R.id.edtData);

        findViewById(R.id.btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    private void salvar() {
        SQLiteDatabase bancoDados = openOrCreateDatabase("DBMEUNIVER15.db", MODE_PRIVATE, null);
        // The UPDATE has no WHERE, so it sets every row, and on an empty table it changes nothing.
        // Bound arguments mean quotes in a name need no escaping.
        bancoDados.execSQL("UPDATE ANIVERSARIO SET aniversario_nome_aniversariante = ?, aniversario_data = ?",
                new Object[]{edtNome.getText().toString(), edtData.getText().toString()});
        bancoDados.close();

        startActivity(new Intent(this, MainActivity.class));
        // finish drops the settings screen from the back stack.
        finish();
    }
}
