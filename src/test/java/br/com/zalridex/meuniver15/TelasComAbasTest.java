/*
 * Robolectric tests that open the guests, tasks and expenses screens from the main activity's menu
 * and check their tab strips. Each test starts from abrirPeloMenu, which clicks a menu item, lets
 * the main looper run, and returns the strip's row of title views. titulos reads that row's
 * titles. confereCorEToque climbs from the row to the strip and then to its parent to reach the
 * ViewPager. Native graphics mode gives title text real measured widths, which the width and
 * scroll checks depend on.
 */
package br.com.zalridex.meuniver15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.zalridex.meuniver15.activities.MainActivity;
import br.com.zalridex.meuniver15.extras.SalvaConstantes;
import br.com.zalridex.meuniver15.sliding_tabs.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelasComAbasTest {

    /** Opens a screen from the main activity's menu and returns its tab strip's titles. */
    static ViewGroup abrirPeloMenu(int item) {
        MainActivity activity = Telas.abrirInicio();
        shadowOf(activity).clickMenuItem(item);
        // Runs whatever the click posted to the main thread, so the strip exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 of the SlidingTabLayout is the row holding one title view per tab; the later
        // casts rely on that layout.
        return (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.mTabs)).getChildAt(0);
    }

    static List<String> titulos(ViewGroup abas) {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < abas.getChildCount(); i++) {
            // Every tab view must be a TextView, or this cast throws ClassCastException.
            titulos.add(((TextView) abas.getChildAt(i)).getText().toString());
        }
        return titulos;
    }

    /** Checks the strip's colour, then that a tap on the second title selects page 1. */
    static void confereCorEToque(ViewGroup abas) {
        View strip = (View) abas.getParent();
        // The strip's background must be a ColorDrawable for this cast to succeed.
        assertEquals(SalvaConstantes.COR_ACTION_BAR, ((ColorDrawable) strip.getBackground()).getColor());
        // The pager has to sit under the same parent as the strip for this lookup to find it.
        ViewPager pager = ((View) strip.getParent()).findViewById(R.id.mPager);
        assertEquals(0, pager.getCurrentItem());
        abas.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void guestsScreenHasItsTwoTabs() {
        ViewGroup abas = abrirPeloMenu(1);
        assertEquals(List.of("A CONFIRMAR", "CONFIRMADOS"), titulos(abas));
        confereCorEToque(abas);
    }

    @Test
    public void tasksScreenHasItsTwoTabs() {
        ViewGroup abas = abrirPeloMenu(2);
        assertEquals(List.of("A REALIZAR", "REALIZADAS"), titulos(abas));
        confereCorEToque(abas);
    }

    @Test
    public void expensesScreenHasItsFiveTabsAndScrollsToTheLast() {
        ViewGroup abas = abrirPeloMenu(3);
        // " PAGO " keeps its padding spaces, so the comparison is exact, spaces included.
        assertEquals(List.of("RESUMO", "A PAGAR", " PAGO ", "VENCIDO", "TODOS"), titulos(abas));
        confereCorEToque(abas);
        View strip = (View) abas.getParent();
        assertTrue(strip.isHorizontalFadingEdgeEnabled());
        ViewPager pager = ((View) strip.getParent()).findViewById(R.id.mPager);
        // Jumping to page 4, the last of five, without animation makes the strip scroll its title
        // into view. A positive scrollX therefore shows the titles are wider than the strip.
        pager.setCurrentItem(4, false);
        assertTrue(strip.getScrollX() > 0);
    }

    @Test
    public void guestsTitlesShareTheWidthWhileExpensesTitlesKeepTheirOwn() {
        ViewGroup convidados = abrirPeloMenu(1);
        assertEquals(convidados.getChildAt(0).getWidth(), convidados.getChildAt(1).getWidth());
        // The delta of 1 allows for an odd strip width: a 1081 px strip gives two 540 px titles,
        // and 2 × 540 = 1080.
        assertEquals(((View) convidados.getParent()).getWidth(), 2 * convidados.getChildAt(0).getWidth(), 1);

        ViewGroup gastos = abrirPeloMenu(3);
        for (int i = 0; i < gastos.getChildCount(); i++) {
            View aba = gastos.getChildAt(i);
            int largura = aba.getWidth();
            // An UNSPECIFIED measure gives each title its natural width, so equality shows no
            // title was stretched to share space.
            aba.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(aba.getMeasuredWidth(), largura);
        }
        // "A PAGAR" and " PAGO " differ in length, so equal widths here would mean the space was
        // shared.
        assertNotEquals(gastos.getChildAt(1).getWidth(), gastos.getChildAt(2).getWidth());
    }
}
