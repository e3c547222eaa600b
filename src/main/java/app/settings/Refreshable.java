package app.settings;

/**
 * The activity under a TotalsFragment: its first and second buttons were clicked.
 */
public interface Refreshable
{
    void onButton1Clicked();

    void onButton2Clicked();
}
