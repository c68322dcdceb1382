/*
 * A PagerItem with nothing added, giving ViewPagerAdapterGastos its own item type.
 */
package br.com.zalridex.meuniver15.sliding_tabs;

public class PagerItemGastos extends PagerItem {

    public PagerItemGastos(int position, String title) {
        super(position, title);
    }
}
