/*
 * A PagerItem with nothing added, giving ViewPagerAdapterTarefas its own item type.
 */
package br.com.zalridex.meuniver15.sliding_tabs;

public class PagerItemTarefas extends PagerItem {

    public PagerItemTarefas(int position, String title) {
        super(position, title);
    }
}
