/*
 * Orders prepared page reports by name when type is negative, otherwise by data column type. A
 * coefficient of -1 reverses the order.
 */
package webtool.monkey;

import com.ellelia.util.Sorter;

class PageReportSorter implements Sorter<PreparedPageReport> {
  PageReportSorter(int type, boolean reversed) {
    this.type = type;
    coef = reversed ? -1 : 1;
  }

  public int compare(PreparedPageReport ppr1, PreparedPageReport ppr2) {
    if (type < 0) {
      return coef * (ppr1.getName().compareTo(ppr2.getName()));
    } else {
      // Values are cast to int before subtracting; for example, 5 and 3 give 2, or -2 when
      // reversed.
      return coef * ((int) ppr1.getData(type) - (int) ppr2.getData(type));
    }
  }

  int type;
  int coef;
}
