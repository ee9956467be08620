package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Every field is loaded when its class first initializes, so an icon added to this class loads
 * along with ExpandHover.
 */
public final class ChartsIcons {
    @NotNull
    public static final Icon ExpandHover = load("icons/expandHover.svg", 1825977950, 2);

    @NotNull
    private static Icon load(@NotNull String path, int cacheKey, int flags) {
        // Paths resolve through this class's own class loader, so each SVG must sit on that
        // loader's classpath. The cache key and flags pass through to IconManager unchanged.
        Icon icon = IconManager.getInstance().loadRasterizedIcon(path, ChartsIcons.class.getClassLoader(), cacheKey, flags);

        return icon;
    }

    /**
     * As a nested class, Chart initializes apart from ChartsIcons, so these icons load only on
     * first access.
     */
    public static final class Chart {
        @NotNull
        public static final Icon Chart = ChartsIcons.load("icons/chart/chart.svg", -1514869584, 2);
        @NotNull
        public static final Icon ChartArea = ChartsIcons.load("icons/chart/chartArea.svg", -217716305, 2);
        @NotNull
        public static final Icon ChartAreaRange = ChartsIcons.load("icons/chart/chartAreaRange.svg", -497928148, 2);
        @NotNull
        public static final Icon ChartBar = ChartsIcons.load("icons/chart/chartBar.svg", -269322076, 2);
        @NotNull
        public static final Icon ChartBubble = ChartsIcons.load("icons/chart/chartBubble.svg", 1308633417, 2);
        @NotNull
        public static final Icon ChartLine = ChartsIcons.load("icons/chart/chartLine.svg", 740344073, 2);
        @NotNull
        public static final Icon ChartPie = ChartsIcons.load("icons/chart/chartPie.svg", 1095660764, 2);
        @NotNull
        public static final Icon ChartScatter = ChartsIcons.load("icons/chart/chartScatter.svg", 551304017, 2);
        @NotNull
        public static final Icon ChartStock = ChartsIcons.load("icons/chart/chartStock.svg", -816925769, 2);
    }

    public static final class Columns {
        @NotNull
        public static final Icon Numeric = ChartsIcons.load("icons/columns/numeric.svg", -733317698, 2);
    }
}
