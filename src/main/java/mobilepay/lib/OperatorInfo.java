package mobilepay.lib;

/** Container for the data related to current operator. */
public final class OperatorInfo {
  /** MCC, country. */
  String mcc = "0";
  /** MNC, operator within given country. */
  String mnc = "0";

  public final String getMcc() { return mcc; }

  public final void setMcc(String mcc) {
    try {
      // Normalises through int, for example "001" becomes "1". Null or non-numeric input keeps the
      // previous value.
      this.mcc = String.valueOf(Integer.parseInt(mcc, 10));
    }
    catch (NumberFormatException e) {
      // keep the previous value
    }
  }

  /**
   * Cannot throw, since mcc is either "0" or a string produced from a parsed int.
   */
  public final int getMccInt() { return Integer.parseInt(mcc); }

  public final void setMnc(String mnc) {
    try {
      this.mnc = String.valueOf(Integer.parseInt(mnc, 10));
    }
    catch (NumberFormatException e) {
      // keep the previous value
    }
  }

  public final String getMnc() { return mnc; }

  public final int getMncInt() { return Integer.parseInt(mnc); }
}
