package br.com.zalridex.meuniver15.extras;

/**
 * Values shared by the screens.
 */
public class SalvaConstantes {

    // Cor da action bar; comeca igual a R.color.colorPrimary (#C2185B)
    public static int COR_ACTION_BAR = 0xFFC2185B;
}
