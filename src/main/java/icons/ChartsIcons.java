package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ChartsIcons {
  /**
   * A null icon here throws inside static initialization, so the first use of ChartsIcons fails
   * rather than handing out a null icon.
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
    public static final @NotNull Icon Numeric = ChartsIcons.load("icons/columns/numeric.svg", -733317698, 2);
  }

  /**
   * Resolves path with this class's class loader; cacheKey and flags go to IconManager unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    if (path == null) {
      // A null path throws IllegalArgumentException before IconManager is reached.
      $$$reportNull$$$0(0);
    }

    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, ChartsIcons.class.getClassLoader(), cacheKey, flags);
    if (icon == null) {
      $$$reportNull$$$0(1);
    }

    return icon;
  }

  // Throws for a violated @NotNull contract: 0 = null argument, 1 = null return value.
  private static void $$$reportNull$$$0(int i) {
    String format;
    byte size;
    switch (i) {
      case 1:
        format = "@NotNull method %s.%s must not return null";
        size = 2;
        break;
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        size = 3;
    }

    // Size matches the placeholder count: two for the return message, three for the parameter
    // message.
    Object[] args = new Object[size];
    switch (i) {
      case 1:
        args[0] = "icons/ChartsIcons";
        break;
      default:
        args[0] = "path";
    }

    switch (i) {
      case 1:
        args[1] = "load";
        break;
      default:
        args[1] = "icons/ChartsIcons";
    }

    switch (i) {
      case 1:
        break;
      default:
        args[2] = "load";
    }

    // Case 0 gives "Argument for @NotNull parameter 'path' of icons/ChartsIcons.load must not be
    // null".
    String message = String.format(format, args);
    RuntimeException exception;
    switch (i) {
      case 1:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
