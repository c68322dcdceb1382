package br.com.zalridex.meuniver15.sliding_tabs;

/**
 * A tab of a tabbed screen: its position and the title its strip shows.
 */
public class PagerItem {
    private final int mPosition;
    private final String mTitle;

    public PagerItem(int position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
