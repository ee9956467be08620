// Stand-in for the IDE host's JBTable: a plain JTable whose header offers isReorderingAllowed.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable() {
    this(new DefaultTableModel());
  }

  public JBTable(TableModel model) {
    super(model);
  }

  @Override
  protected JTableHeader createDefaultTableHeader() {
    return new JBTableHeader(columnModel);
  }

  @Override
  public JBTableHeader getTableHeader() {
    return (JBTableHeader)super.getTableHeader();
  }

  public static class JBTableHeader extends JTableHeader {
    public JBTableHeader(TableColumnModel model) {
      super(model);
    }

    public boolean isReorderingAllowed() {
      return getReorderingAllowed();
    }
  }
}
