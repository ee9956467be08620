/*
 * Holds chart and column icons as static Icon fields, each made by the private load helper, which
 * hands the resource path, this class's loader, a cache key and flags to IconManager. The
 * top-level fields form one group, and the nested Chart and Columns classes are separate groups.
 * Eight svg paths appear both at top level and in Chart, each use with its own cache key.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ChartsIcons {
  /**
   * These static fields are set while ChartsIcons itself initializes, so all nine load together on
   * its first use.
   */
  public static final @NotNull Icon ChartArea = load("icons/chart/chartArea.svg", -918120780, 2);
  public static final @NotNull Icon ChartAreaRange = load("icons/chart/chartAreaRange.svg", -2142023840, 2);
  public static final @NotNull Icon ChartBar = load("icons/chart/chartBar.svg", 735154458, 2);
  public static final @NotNull Icon ChartBubble = load("icons/chart/chartBubble.svg", -1158271831, 2);
  public static final @NotNull Icon ChartLine = load("icons/chart/chartLine.svg", 1792186111, 2);
  public static final @NotNull Icon ChartPie = load("icons/chart/chartPie.svg", 1822813005, 2);
  public static final @NotNull Icon ChartScatter = load("icons/chart/chartScatter.svg", -224637162, 2);
  public static final @NotNull Icon ChartStock = load("icons/chart/chartStock.svg", -1362514761, 2);
  public static final @NotNull Icon ExpandHover = load("icons/expandHover.svg", 1825977950, 2);

  /**
   * As a nested class, Chart initializes apart from ChartsIcons, so these icons load only on
   * first access.
   */
  public static final class Chart {
    /**
     * Chart.Chart has no top-level counterpart; the other eight names here repeat top-level ones
     * with other cache keys.
     */
    public static final @NotNull Icon Chart = ChartsIcons.load("icons/chart/chart.svg", -1514869584, 2);
    public static final @NotNull Icon ChartArea = ChartsIcons.load("icons/chart/chartArea.svg", -217716305, 2);
    public static final @NotNull Icon ChartAreaRange = ChartsIcons.load("icons/chart/chartAreaRange.svg", -497928148, 2);
    public static final @NotNull Icon ChartBar = ChartsIcons.load("icons/chart/chartBar.svg", -269322076, 2);
    public static final @NotNull Icon ChartBubble = ChartsIcons.load("icons/chart/chartBubble.svg", 1308633417, 2);
    public static final @NotNull Icon ChartLine = ChartsIcons.load("icons/chart/chartLine.svg", 740344073, 2);
    public static final @NotNull Icon ChartPie = ChartsIcons.load("icons/chart/chartPie.svg", 1095660764, 2);
    public static final @NotNull Icon ChartScatter = ChartsIcons.load("icons/chart/chartScatter.svg", 551304017, 2);
    public static final @NotNull Icon ChartStock = ChartsIcons.load("icons/chart/chartStock.svg", -816925769, 2);
  }

  public static final class Columns {
    /**
     * Columns is a holder of its own, so its single numeric column icon loads apart from both
     * other groups.
     */
    public static final @NotNull Icon Numeric = ChartsIcons.load("icons/columns/numeric.svg", -733317698, 2);
  }

  /**
   * Resolves path with this class's class loader; cacheKey and flags go to IconManager unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    // Taking the loader of ChartsIcons means the nested holders, which call this helper too,
    // resolve paths through the same loader as the top-level fields.
    return IconManager.getInstance().loadRasterizedIcon(path, ChartsIcons.class.getClassLoader(), cacheKey, flags);
  }
}
