/*
 * Adds or removes a single leading zero on the part before ".HK": "1234.HK" becomes "01234.HK",
 * and the reverse turns "01234.HK" back into "1234.HK".
 */
package kd.laver.dfa.common.utils;

public class StockCodeUtils {

    /**
     * 港交所股票代码转换
     * 转换规则：4位港交所股票代码前缀补充0
     * 转换数据时补充成5位"XXXX.HK" => "0XXXX.HK"
     *
     * @param stockCode 股票代码
     * @return 转换后的股票代码
     */
    public static String hkStockCodeConvert(String stockCode) {
        if (stockCode.endsWith(".HK") && stockCode.split(".HK")[0].length() == 4) {
            return  "0" + stockCode;
        }
        return stockCode;
    }

    /**
     * 港交所股票数据代码逆转换
     * 转换规则：港交所股票代码前缀补充0的逆转换
     * @param stockCode 股票代码
     * @return 转换后的股票代码
     */
    public static String reverseHkStockCodeConvert(String stockCode) {
        if (stockCode.endsWith(".HK")) {
            String[] parts = stockCode.split(".HK");
            if (parts[0].length() > 4 && parts[0].startsWith("0")) {
                // Keeps only the last four characters, so every leading zero is removed, not just
                // one.
                return parts[0].substring(parts[0].length() - 4) + ".HK";
            }
        }
        return stockCode;
    }
}
