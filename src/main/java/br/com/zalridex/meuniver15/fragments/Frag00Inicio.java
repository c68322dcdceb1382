/*
 * Builds a home screen from the first row of the ANIVERSARIO table: it shows the stored name and
 * date, runs a once-per-second countdown to that date, and shows a saved photo that the user can
 * replace. onCreateView binds the views and tints the countdown strip, then calls mostrarNome,
 * mostraContadorRegressivo and mostrarFoto in that order; the first two each go through
 * buscarDadosAniversario, which replaces the shared cursor field. Tapping the photo starts an
 * image pick, and onActivityResult passes the picked image to beginCrop. When the crop result
 * returns, onActivityResult clears Fresco's caches for the fixed file path and reloads the photo
 * through mostrarFoto. onDestroyView cancels the timer and closes the cursor.
 */
package br.com.zalridex.meuniver15.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zalridex.meuniver15.R;
import br.com.zalridex.meuniver15.activities.Configuracoes;
import br.com.zalridex.meuniver15.extras.SalvaConstantes;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Frag00Inicio extends Fragment  {

    TextView txtNome;
    TextView tvCronometroDias;
    TextView tvCronometroHoras;
    TextView tvCronometroMinutos;
    TextView tvCronometroSegundos;
    TextView tvCronometroP1;
    TextView tvCronometroP2;
    TextView tvCronometroP3;
    TextView tvCrono01;
    TextView tvCrono02;
    TextView tvCrono03;
    TextView tvCrono04;
    TextView txtNiverFaltam;

    LinearLayout linearLayoutCrono;

    /**
     * The stored date with a fixed " 00:00:01" appended, so it matches the "dd/MM/yyyy HH:mm:ss"
     * pattern used to parse the countdown target.
     */
    String dataHora;


    //ferramentas banco
    SQLiteDatabase bancoDados = null;
    /**
     * Shared between buscarDadosAniversario and its callers: each lookup replaces it, and it stays
     * referenced after the database is closed so callers can read the first row; onDestroyView
     * closes the last one.
     */
    Cursor cursor;

    /**
     * Created only when a usable date is stored; onDestroyView cancels it so later ticks do not
     * write to views that are gone.
     */
    CountDownTimer countDown;

    //IMAGEM
    SimpleDraweeView _imageView;
    /**
     * Request codes that onActivityResult uses to tell the image-pick result from the crop result.
     */
    static final int PickImageId = 4;
    static final int Pick_Crop = 8;
    /**
     * Length of the stored date string; 9 or fewer characters is treated as no date set, while a
     * full "dd/MM/yyyy" value has 10.
     */
    int dataTamanho;


    public Frag00Inicio(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.frag00inicio_new,container,false);

        txtNome = view.findViewById(R.id.txtNome);
        tvCronometroDias     = view.findViewById(R.id.tvCronometroDias);
        tvCronometroHoras    = view.findViewById(R.id.tvCronometroHoras);
        tvCronometroMinutos  = view.findViewById(R.id.tvCronometroMinutos);
        tvCronometroSegundos = view.findViewById(R.id.tvCronometroSegundos);
        tvCronometroP1       = view.findViewById(R.id.tvCronometroP1);
        tvCronometroP2       = view.findViewById(R.id.tvCronometroP2);
        tvCronometroP3       = view.findViewById(R.id.tvCronometroP3);
        tvCrono01            = view.findViewById(R.id.tvCrono01);
        tvCrono02            = view.findViewById(R.id.tvCrono02);
        tvCrono03            = view.findViewById(R.id.tvCrono03);
        tvCrono04            = view.findViewById(R.id.tvCrono04);
        txtNiverFaltam       = view.findViewById(R.id.txtNiverFaltam);
        linearLayoutCrono    = view.findViewById(R.id.linearLayoutCrono);
        _imageView = view.findViewById(R.id.imageView1);



        //aplica a cor da action bar no fundo do cronometro
        if(SalvaConstantes.COR_ACTION_BAR == getResources().getColor(R.color.colorPrimary)) {
            linearLayoutCrono.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txtNiverFaltam.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linearLayoutCrono.setAlpha(0.76f);
                txtNiverFaltam.setAlpha(0.76f);
            }
        }else{
            //Pega a cor atual
            int colorAtual = SalvaConstantes.COR_ACTION_BAR;

            linearLayoutCrono.setBackgroundColor(colorAtual);
            txtNiverFaltam.setBackgroundColor(colorAtual);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                linearLayoutCrono.setAlpha(0.76f);
                txtNiverFaltam.setAlpha(0.76f);
            }
        }

        txtNome.setTextColor(Color.WHITE);

        // Each of the next two calls reopens the database and replaces the shared cursor field,
        // closing the previous one, before reading it.
        mostrarNome();

        // Reads the date from the cursor again, independently of mostrarNome, and starts the timer
        // only when the date is long enough.
        mostraContadorRegressivo();

        // Does not use the database; it loads the photo from a fixed file on external storage, or
        // a bundled drawable if that file is missing.
        mostrarFoto();


        //Redireciona o usuario para a tela de configuracoes
        linearLayoutCrono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Configuracoes.class));
                // The host activity is finished after the settings screen is launched.
                getActivity().finish();
            }
        });

        //Redireciona o usuario para a tela de configuracoes
        txtNome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Configuracoes.class));
                getActivity().finish();
            }
        });




        _imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with this fragment as the target, so the result arrives in this
                // fragment's onActivityResult with PickImageId.
                Crop.pickImage(getActivity(), Frag00Inicio.this, PickImageId);
            }
        });

        // Forces the root view to fill its parent in both directions, whatever the container would
        // otherwise assign.
        view.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both checks guard against the timer never being created (no date) and the cursor never
        // being filled (lookup failed before the query).
        if (countDown != null) countDown.cancel();
        if (cursor != null) cursor.close();
    }

    /**
     * Closes the previous cursor, loads every ANIVERSARIO row into the cursor field and moves to
     * the first row; callers read only that row. An empty table returns false; any exception shows
     * an error dialog and returns false.
     */
    private boolean buscarDadosAniversario(){
        try {
            if (cursor != null) cursor.close();
            // The database is opened again on every lookup and closed again a few lines later.
            bancoDados = getActivity().openOrCreateDatabase("DBMEUNIVER15.db", Context.MODE_PRIVATE, null);
            cursor = bancoDados.query("ANIVERSARIO",
                    new String[]{"aniversario_nome_aniversariante", "aniversario_data", "aniversario_cidade",
                            "aniversario_qtd_convidados", "aniversario_orcamento","aniversario_foto"},
                    null, null, null, null, null, null);
            // True only when the table has at least one row; only that first row is ever read.
            boolean temDados = cursor.moveToFirst();

            // The database handle is closed right after moveToFirst, and callers then read the
            // first row from the cursor field.
            bancoDados.close();

            return temDados;

        } catch (Exception e) {
            exibirMensagem("Erro no Banco de Dados", "Erro ao Buscar Dados no Banco: " + e.getMessage());
            return false;
        }
    }


    /**
     * Shows the name and the date on two lines, or a fixed title when there is no row or the
     * lookup failed.
     */
    public void mostrarNome(){
        if(buscarDadosAniversario()){

            txtNome.setText(cursor.getString(cursor.getColumnIndex("aniversario_nome_aniversariante")) +"\n"+  cursor.getString(cursor.getColumnIndex("aniversario_data")));
        }else{
            txtNome.setText("Meu Aniversário");
        }
    }

    private void  mostraContadorRegressivo(){
        if(buscarDadosAniversario()){

            dataTamanho = cursor.getString(cursor.getColumnIndex("aniversario_data")).length();
            // Short or empty dates replace the countdown with a prompt to set a date and blank out
            // every digit and separator view.
            if(dataTamanho<=9){

                tvCronometroDias.setText("Defina a data! ;)");
                tvCronometroHoras.setText("");
                tvCronometroMinutos.setText("");
                tvCronometroSegundos.setText("");
                tvCronometroP1.setText("");
                tvCronometroP2.setText("");
                tvCronometroP3.setText("");
                tvCrono01.setText("");
                tvCrono02.setText("");
                tvCrono03.setText("");
                tvCrono04.setText("");

            }else{

                dataHora = cursor.getString(cursor.getColumnIndex("aniversario_data")) +" 00:00:01";

                Calendar calendario = Calendar.getInstance();//time atual
                SimpleDateFormat simpleDateFormat    = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Calendar c1                          = Calendar.getInstance();//data do aniversario
                // Formatting the current time to whole seconds and parsing it back drops the
                // milliseconds, so both calendars are compared at second precision.
                String timeAtual                     = (String) DateFormat.format("dd/MM/yyyy HH:mm:ss", calendario);


                try {
                    c1.setTime(simpleDateFormat.parse(dataHora));
                    calendario.setTime(simpleDateFormat.parse(timeAtual));//Pega o tempo de hoje
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Milliseconds until the target; for a past date the value is zero or negative,
                // and CountDownTimer then calls onFinish without ticking.
                long _timeFuturo = c1.getTimeInMillis() - calendario.getTimeInMillis();

                countDown = new CountDownTimer(_timeFuturo, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // Worked example: 90061000 ms left gives 90061 s, which splits into 1 day
                        // (86400 s), then 1 hour (3600 s), then 1 minute (60 s), then 1 second.
                        long diff = millisUntilFinished / 1000;

                        int dias = (int) (diff / (24 * 60 * 60));

                        diff -= dias * (24 * 60 * 60); // subtraimos os dias em segundos

                        int horas = (int) (diff / (60 * 60)); //horas

                        diff -= horas * (60 * 60); //subtraimos as horas em segundos

                        int minutos = (int) (diff / 60); //minutos

                        diff -= minutos * 60; //subtraimos os minutos em segundos

                        // By this point diff is already below 60, so the remainder equals diff.
                        int segundos = (int) (diff % 60); //Igual ou menor que 60 segundos

                        /**
                         * colocar o 0 a esqueda
                         * %02d - DECIMAL, com tamanho 2 - todo número menor que 10 coloca o 0 a esquerda, caso seja 10 ou maior não coloca
                         */

                        String sDias = String.format("%02d",  dias);
                        // Two-digit padding; days above 99 simply show three digits.
                        String sHoras = String.format("%02d", horas);
                        String sMinutos = String.format("%02d", minutos);
                        String sSegundos = String.format("%02d", segundos);


                        tvCronometroDias.setText(sDias);
                        tvCronometroHoras.setText(sHoras);
                        tvCronometroMinutos.setText(sMinutos);
                        tvCronometroSegundos.setText(sSegundos);


                    }

                    // Replaces the digits with the final message and clears the separators, labels
                    // and caption.
                    public void onFinish() {

                        tvCronometroDias.setText(" O Grande Dia Chegou! :D ");
                        tvCronometroHoras.setText("");
                        tvCronometroMinutos.setText("");
                        tvCronometroSegundos.setText("");
                        tvCronometroP1.setText("");
                        tvCronometroP2.setText("");
                        tvCronometroP3.setText("");
                        tvCrono01.setText("");
                        tvCrono02.setText("");
                        tvCrono03.setText("");
                        tvCrono04.setText("");
                        txtNiverFaltam.setText("");

                    }
                };
                countDown.start();
            }

        }else{
            // Shown when the table has no row or the lookup failed; in the failure case the error
            // dialog from buscarDadosAniversario appears first.
            exibirMensagem(":(", getString(R.string.nao_possue_dados));
        }

    }


    public void mostrarFoto(){

        try{
           // The same fixed path is built in onActivityResult, and beginCrop writes the cropped
           // image to the same folder and name.
           String fotoSalva = Environment.getExternalStorageDirectory().toString() + "/MeuNiver15/" +"meu_niver_15"+".JPEG";
           File imgFile = new File(fotoSalva);
            //DRAWEE

            ControllerListener<ImageInfo> controllerListener= new BaseControllerListener<ImageInfo>() {


                // Every callback in this listener calls super and logs its stage name under the
                // tag "LOG"; none of them changes the view.
                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                    Log.i("LOG", "onSubmit");

                }


                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    Log.i("LOG", "onFinalImageSet");



                }



                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    Log.i("LOG", "onFailure");

                }


                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    super.onIntermediateImageFailed(id, throwable);
                    Log.i("LOG", "onIntermediateImageFailed");
                }



                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    super.onIntermediateImageSet(id, imageInfo);
                    Log.i("LOG", "onIntermediateImageSet");

                }


                @Override
                public void onRelease(String id) {
                    super.onRelease(id);
                    Log.i("LOG", "onRelease");

                }
            };



            if(imgFile.exists()){
                //se existir carrega a foto
                Uri uri = Uri.fromFile(imgFile);

                PipelineDraweeControllerBuilder builder =
                        Fresco.newDraweeControllerBuilder();

                // Reusing the view's current controller lets Fresco recycle it, and tap-to-retry
                // lets the user reload after a failed load.
                DraweeController controller = builder
                        .setUri(uri)
                        .setTapToRetryEnabled(true)
                        .setControllerListener(controllerListener)
                        .setOldController( _imageView.getController())
                        .build();



                _imageView.setController(controller);

            }else{

                // A "res" URI that points at the bundled placeholder drawable by its resource id.
                Uri uri = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(String.valueOf(R.drawable.ic_inicio_photo))
                        .build();

                _imageView.setImageURI(uri);

            }
        }catch (Exception e){

            //SE der erro coloca uma foto default
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.ic_inicio_photo))
                    .build();

            // Any exception while building the path or controller falls back to the same
            // placeholder as a missing file.
            _imageView.setImageURI(uri);


        }
    }

    //Começa a Trabalhar com os resultados do picture
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A successful pick goes straight on to cropping; a cancelled pick does nothing.
        if(requestCode == PickImageId && resultCode == Activity.RESULT_OK){
            beginCrop(result.getData());
        }else if(requestCode == Pick_Crop){
            // The crop branch checks only that the result intent is present, not the result code.
            if(result!=null){

                String id = "meu_niver_15";

                String fotoSalva = Environment.getExternalStorageDirectory().toString() + "/MeuNiver15/" +id+".JPEG";
                File imgFile = new File(fotoSalva);


                Uri uri = Uri.fromFile(imgFile);

                //remove a foto antiga dos caches para recarregar a nova
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
                // The file path never changes, so the old image is removed from the memory cache
                // and both disk caches by its URI key; otherwise mostrarFoto would show the cached
                // picture instead of the new file.
                Fresco.getImagePipelineFactory().getMainDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageDiskStorageCache().remove(new SimpleCacheKey(uri.toString()));


                mostrarFoto();


            }
        }
    }


    private void beginCrop(Uri source){

        // Same file name that mostrarFoto and onActivityResult use, so the crop overwrites the
        // photo they load.
        String id = "meu_niver_15";

        //Cria os diretorios
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        File folder = new File(extStorageDirectory, "MeuNiver15");
        // Creates the folder on first use so the crop library has a place to write the output
        // file.
        if(!folder.exists()){
            folder.mkdirs();
        }


        //diretorio e nome da imagem completa
        Uri destination = Uri.fromFile(new File(folder, id+".JPEG" ));

        //pegar a  resolução do celular
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float densidade_celular = displayMetrics.density;

        //altura em dp, descontando 25dp
        int altura = Math.round(displayMetrics.heightPixels / densidade_celular) - 25;
        int largura  = Math.round(displayMetrics.widthPixels  / densidade_celular);


        //Se a imagem for na vertical vira para não deixar deformada
        if(largura<=altura){
            // The crop result comes back to this fragment's onActivityResult with Pick_Crop.
            Crop.of(source, destination).withAspect(largura, altura).start(getActivity(), this, Pick_Crop);
        }else{
            Crop.of(source, destination).withAspect(altura, largura).start(getActivity(), this, Pick_Crop);
        }

    }

    /**
     * Builds and shows a simple dialog; the "Ok" button has no listener and only dismisses it.
     */
    public void exibirMensagem( String titulo, String mensagem) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(titulo);
        dlg.setMessage(mensagem);
        dlg.setNeutralButton("Ok", null);
        dlg.show();

        //FIM EXIBIR MENSAGEM DE ERRO
    }

}
