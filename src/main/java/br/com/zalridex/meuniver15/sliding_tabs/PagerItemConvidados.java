/*
 * A PagerItem with nothing added, giving ViewPagerAdapterConvidados its own item type.
 */
package br.com.zalridex.meuniver15.sliding_tabs;

public class PagerItemConvidados extends PagerItem {

    public PagerItemConvidados(int position, String title) {
        super(position, title);
    }
}
