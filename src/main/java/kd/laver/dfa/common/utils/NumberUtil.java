/*
 * Turns BigDecimal values into display strings and parses some of them back. The display forms are
 * percentages, grouped decimals with an optional ¥ sign, and amounts scaled into 万, 亿 or 万亿
 * suffixes fetched from ResManagerCustom.loadKDString. The unit-scaling methods try the largest
 * divisor first. The convertAmountShow overloads that take a compareValue return null when the
 * magnitude is below the divisor, so callers fall through to the next smaller unit and finally to
 * the unscaled value plus a base unit. refreshDecimal drops an all-zero fraction before
 * formatting, and restoreAmountMany reverses the suffixed strings into plain amounts. The class
 * keeps no mutable state; every formatting call builds its own NumberFormat for the default
 * locale.
 */
package kd.laver.dfa.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.laver.dfa.common.request.ResManagerCustom;

public class NumberUtil {
    /**
     * Throwing here also blocks instantiation through reflection, not only through normal calls.
     */
    private NumberUtil() {
        throw new IllegalStateException("Utility class");
    }
    private static final BigDecimal NUM_100 = BigDecimal.valueOf(100);

    public static String convertRateShow(BigDecimal bigDecimal) {
        return convertRateShow(bigDecimal, 2);
    }

    /**
     * Multiplies by 100, then formats with grouping and exactly newScale fraction digits, HALF_UP.
     * Example: 0.12345 with scale 2 gives 12.345, which prints as "12.35%". Null input returns
     * null rather than a string.
     */
    public static String convertRateShow(BigDecimal bigDecimal, int newScale) {
        if (null == bigDecimal) {
            return null;
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        numberFormat.setMinimumFractionDigits(newScale);
        numberFormat.setMaximumFractionDigits(newScale);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        return numberFormat.format(bigDecimal.multiply(NUM_100)).concat("%");
    }

    public static String convertShow(BigDecimal bigDecimal, boolean isAmount) {
        return convertShow(bigDecimal, 2, isAmount);
    }

    /**
     * Pads or rounds to exactly newScale fraction digits with default-locale grouping. Example:
     * 1234.5 with scale 2 gives "1,234.50", or "¥1,234.50" when isAmount is true.
     */
    public static String convertShow(BigDecimal bigDecimal, int newScale, boolean isAmount) {
        if (null == bigDecimal) {
            return null;
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        numberFormat.setMinimumFractionDigits(newScale);
        numberFormat.setMaximumFractionDigits(newScale);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (isAmount) {
            return "¥".concat(numberFormat.format(bigDecimal));
        }
        return numberFormat.format(bigDecimal);
    }

    public static String convertShow(BigDecimal bigDecimal, int newScale, boolean isAmount, String title) {
        if (null == bigDecimal) {
            return null;
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
        numberFormat.setMinimumFractionDigits(newScale);
        numberFormat.setMaximumFractionDigits(newScale);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        // In the amount branch title is ignored; it is appended only to non-amount output.
        if (isAmount) {
            return "¥".concat(numberFormat.format(bigDecimal));
        }
        return numberFormat.format(bigDecimal) + title;
    }

    /**
     * There is no null check, so null throws NullPointerException. Example: 0.123456 becomes 12.35
     * at scale 2.
     */
    public static BigDecimal multiply100(BigDecimal bigDecimal) {
        return bigDecimal.multiply(NUM_100).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Null entries are skipped, and no arguments yields zero at the requested scale. A null array
     * itself fails in the loop.
     */
    public static BigDecimal add(int scale, BigDecimal... vals) {
        BigDecimal bigDecimal = BigDecimal.ZERO;
        for (BigDecimal val : vals) {
            if (null != val) {
                bigDecimal = bigDecimal.add(val);
            }
        }
        return bigDecimal.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Tries 万亿, then 亿, then 万; the first divisor the magnitude reaches wins. Example: 123456789
     * is below 1e12 but reaches 1e8, giving "1.23亿". A null value throws in the comparison.
     */
    public static String convertAmountShow(BigDecimal actualValue, String unit) {
        String amountShow = convertAmountShow(actualValue, 1000000000000L, ResManagerCustom.loadKDString("万亿", "NumberUtil_0", "fi-dfa-common"));
        if (null != amountShow) {
            return amountShow;
        }
        amountShow = convertAmountShow(actualValue, 100000000L, ResManagerCustom.loadKDString("亿", "NumberUtil_1", "fi-dfa-common"));
        if (null != amountShow) {
            return amountShow;
        }
        amountShow = convertAmountShow(actualValue, 10000L, ResManagerCustom.loadKDString("万", "NumberUtil_2", "fi-dfa-common"));
        if (null != amountShow) {
            return amountShow;
        }
        // Below 10000 the value is printed without grouping via toPlainString. Example: 5000
        // becomes 5000.00, is trimmed to 5000, and prints "5000" plus unit.
        return refreshDecimal(actualValue.setScale(2, RoundingMode.HALF_UP)).toPlainString().concat(unit);
    }

    /**
     * Picks the unit from the smallest absolute value, so every number shares one unit and the
     * smallest is at least 1 in it. Example: ["250000000","30000"] has min 30000, giving 万 and
     * ["25000.00","3.00"]. Text that is not numeric throws NumberFormatException. Unit texts here
     * are literals, not loaded strings.
     */
    public static Map<String, Object> convertByMinAbsValue(List<String> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            Map<String, Object> result = new HashMap<>();
            result.put("amount", new ArrayList<>());
            result.put("unit", "");
            return result;
        }

        // 转换字符串为BigDecimal
        List<BigDecimal> numberAmount = numbers.stream()
                .map(BigDecimal::new)
                .collect(Collectors.toList());

        // 找出绝对值最小的数字
        BigDecimal minAbsValue = numberAmount.stream()
                .map(BigDecimal::abs)
                .min(BigDecimal::compareTo)
                .orElse(BigDecimal.ZERO);

        // 定义单位及其对应的转换值
        final BigDecimal ONE_HUNDRED_MILLION = new BigDecimal("100000000"); // 1亿
        final BigDecimal TEN_MILLION = new BigDecimal("10000000");         // 1千万
        final BigDecimal TEN_THOUSAND = new BigDecimal("10000");           // 1万

        // 确定使用哪个单位
        BigDecimal divisor;
        String unit;

        // The thresholds must be checked from largest to smallest, or a large minimum would match
        // a smaller unit first.
        if (minAbsValue.compareTo(ONE_HUNDRED_MILLION) >= 0) {
            divisor = ONE_HUNDRED_MILLION;
            unit = "亿";
        } else if (minAbsValue.compareTo(TEN_MILLION) >= 0) {
            divisor = TEN_MILLION;
            unit = "千万";
        } else if (minAbsValue.compareTo(TEN_THOUSAND) >= 0) {
            divisor = TEN_THOUSAND;
            unit = "万";
        } else {
            divisor = BigDecimal.ONE;
            unit = "元";
        }

        // 转换所有数字值
        List<String> convertedNumbers = numberAmount.stream()
                .map(num -> num.divide(divisor, 2, BigDecimal.ROUND_HALF_UP).toPlainString())
                .collect(Collectors.toList());

        // 构建返回结果
        Map<String, Object> result = new HashMap<>();
        result.put("amount", convertedNumbers);
        result.put("unit", unit);
        return result;
    }

    /**
     * Same cascade as the two-argument form, with 元 from the resource lookup as the base suffix.
     */
    public static String convertAmountShow(BigDecimal actualValue) {
        return convertAmountShow(actualValue, ResManagerCustom.loadKDString("元", "NumberUtil_3", "fi-dfa-common"));

    }

    /**
     * 转百分比
     */
    public static String toPercentage(BigDecimal value, int scale) {
        if (value == null) {
            return "0%";
        }
        // Unlike convertRateShow, the value is not multiplied by 100. Example: 12.345 at scale 2
        // gives "12.35%".
        BigDecimal percentage = value.setScale(scale, RoundingMode.HALF_UP);
        return percentage.toPlainString() + "%";
    }

    /**
     * RoundingMode.DOWN truncates toward zero, so negatives work too: -3.00 becomes -3, while
     * 12.50 keeps its fraction and stays 12.50.
     */
    private static BigDecimal refreshDecimal(BigDecimal number) {
        BigDecimal integerPart = number.setScale(0, RoundingMode.DOWN);
        BigDecimal fractionalPart = number.subtract(integerPart);
        if (fractionalPart.compareTo(BigDecimal.ZERO) == 0) {
            return integerPart;
        } else {
            return number;
        }
    }

    public static String convertAmountShow(BigDecimal value, long compareValue, String unit) {
        BigDecimal compare = BigDecimal.valueOf(compareValue);
        // Returns null only when -compare < value < compare, so a value equal to the divisor
        // converts. Because convertShow then forces two fraction digits, 10000 with divisor 10000
        // prints "1.00万" even though refreshDecimal produced 1.
        if (compare.compareTo(value) > 0 && compare.multiply(BigDecimal.valueOf(-1)).compareTo(value) < 0) {
            return null;
        }
        String convertShow = convertShow(refreshDecimal(value.divide(compare, 2, RoundingMode.HALF_UP)), false);
        if (null == convertShow) {
            return null;
        }
        return convertShow.concat(unit);
    }


    /**
     * 将金额转换为亿元显示，保留两位小数
     * @param value 原始金额值
     * @param unit 原始金额的单位（元或万元）
     * @return 转换后的亿元表示字符串
     */
    public static String convertToHundredMillion(BigDecimal value, String unit) {
        if (value == null) {
            return "0.00亿";
        }

        BigDecimal hundredMillionValue;
        // Any unit other than 元 or 万元, including null, is divided as 元. The intermediate scale is
        // 10, and the result is rounded to 2 places. Example: 123456789 元 gives "1.23亿".
        if ("元".equals(unit)) {
            hundredMillionValue = value.divide(new BigDecimal("100000000"), 10, RoundingMode.HALF_UP);
        } else if ("万元".equals(unit)) {
            hundredMillionValue = value.divide(new BigDecimal("10000"), 10, RoundingMode.HALF_UP);
        } else {
            // 默认当作元处理
            hundredMillionValue = value.divide(new BigDecimal("100000000"), 10, RoundingMode.HALF_UP);
        }

        // 保留两位小数
        return hundredMillionValue.setScale(2, RoundingMode.HALF_UP).toPlainString() + "亿";
    }

    /**
     * The scale argument affects only the base 元 branch; scaled branches round to whole units.
     * Example: 150000000 gives "2亿", while 1234.567 with scale 2 gives "1234.57元".
     */
    public static String convertAmountShow(BigDecimal actualValue, int scale) {
        String amountShow = convertAmountShow(actualValue, 100000000L, ResManagerCustom.loadKDString("亿", "NumberUtil_1", "fi-dfa-common"), 0);
        if (null != amountShow) {
            return amountShow;
        }
        amountShow = convertAmountShow(actualValue, 10000L, ResManagerCustom.loadKDString("万", "NumberUtil_2", "fi-dfa-common"), 0);
        if (null != amountShow) {
            return amountShow;
        }
        return refreshDecimal(actualValue.setScale(scale, RoundingMode.HALF_UP)).toPlainString().concat(ResManagerCustom.loadKDString("元", "NumberUtil_3", "fi-dfa-common"));
    }

    public static String convertAmountShow(BigDecimal value, long compareValue, String unit, int scale) {
        BigDecimal compare = BigDecimal.valueOf(compareValue);
        if (compare.compareTo(value) > 0 && compare.multiply(BigDecimal.valueOf(-1)).compareTo(value) < 0) {
            return null;
        }
        // Division rounds to scale, then formatting rounds again to zero fraction digits. Example:
        // 25000 with scale 1 gives 2.5, which prints "3万".
        String convertShow = convertShow(refreshDecimal(value.divide(compare, scale, RoundingMode.HALF_UP)), 0, false);
        if (null == convertShow) {
            return null;
        }
        return convertShow.concat(unit);
    }


    public static String convertAmountMany(BigDecimal actualValue, String many) {
        if (actualValue == null) return null;
        return convertAmountMany(actualValue, many, 2, ResManagerCustom.loadKDString("元", "NumberUtil_3", "fi-dfa-common"));
    }

    /**
     * A many value of "1" tries only 万, and "2" tries 亿 then 万. Any other value skips scaling and
     * prints the base unit with grouping. Example: 1234.5 at scale 2 gives "1,234.50元". Unlike the
     * two-argument form, a null value is not checked here.
     */
    public static String convertAmountMany(BigDecimal actualValue, String many, int scale, String priceUnit) {
        String amountShow = null;
        if ("1".equals(many)) {
            amountShow = convertAmountShow(actualValue, 10000L, ResManagerCustom.loadKDString("万", "NumberUtil_2", "fi-dfa-common"));
            if (null != amountShow) {
                return amountShow;
            }
        } else if ("2".equals(many)) {
            amountShow = convertAmountShow(actualValue, 100000000L, ResManagerCustom.loadKDString("亿", "NumberUtil_1", "fi-dfa-common"));
            if (null != amountShow) {
                return amountShow;
            }
            amountShow = convertAmountShow(actualValue, 10000L, ResManagerCustom.loadKDString("万", "NumberUtil_2", "fi-dfa-common"));
            if (null != amountShow) {
                return amountShow;
            }
        }
        String convertShow = convertShow(refreshDecimal(actualValue.setScale(scale, RoundingMode.HALF_UP)), scale, false);
        if (null == convertShow) {
            return actualValue.toPlainString();
        }
        return convertShow.concat(priceUnit);
    }


    public static BigDecimal restoreAmountMany(String actualValue) {
        BigDecimal amountShow;
        // 去掉千分位分隔符，如 "12,345.68万"
        actualValue = actualValue.replace(",", "");
        // 亿 is tested before 万 and 元. The scaled part is multiplied back. Example: "12,345.68万"
        // becomes 12345.68 × 10000 = 123456800.00, trimmed to 123456800. Null input or non-numeric
        // leftovers throw.
        if (actualValue.contains(ResManagerCustom.loadKDString("亿", "NumberUtil_1", "fi-dfa-common"))) {
            amountShow = convertAmountShow(actualValue.replace(ResManagerCustom.loadKDString("亿","NumberUtil_1", "fi-dfa-common"), ""), 100000000L);
        } else if (actualValue.contains(ResManagerCustom.loadKDString("万","NumberUtil_2", "fi-dfa-common"))) {
            amountShow = convertAmountShow(actualValue.replace(ResManagerCustom.loadKDString("万","NumberUtil_2", "fi-dfa-common"), ""), 10000L);
        } else if (actualValue.contains(ResManagerCustom.loadKDString("元","NumberUtil_3", "fi-dfa-common"))) {
            amountShow = new BigDecimal(actualValue.replace(ResManagerCustom.loadKDString("元","NumberUtil_3", "fi-dfa-common"), ""));
        } else {
            amountShow = new BigDecimal(actualValue);
        }
        return refreshDecimal(amountShow);
    }

    public static BigDecimal convertAmountShow(String value, long compareValue) {
        BigDecimal compare = BigDecimal.valueOf(compareValue);
        BigDecimal amount = new BigDecimal(value);
        // Zero input returns BigDecimal.ZERO with scale 0 instead of a scaled product such as
        // 0.00.
        if (BigDecimal.ZERO.compareTo(amount) != 0) {
            return compare.multiply(amount);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 计算中位数
     */
    public static BigDecimal countMedian(List<BigDecimal> decimals) {
        int size = decimals.size();
        //判断数组长度是否为偶数（是否能被2整除）
        boolean isEvenLength = size % 2 == 0;
        // Sorts the caller's list in place, so it must be mutable and free of nulls. An empty list
        // fails on index lookup.
        Collections.sort(decimals);
        if (isEvenLength) {
            //数组长度为偶数，取中间两数的平均数
            int starIndex = size / 2 - 1;
            int endIndex = size / 2;
            // The even case averages to 2 places: [3,1,4,2] sorts to 1,2,3,4 and gives (2+3)/2 =
            // 2.50. The odd case returns the element with its own scale.
            return decimals.get(starIndex).add(decimals.get(endIndex)).divide(BigDecimal.valueOf(2), 2, BigDecimal.ROUND_HALF_UP);
        } else {
            //数组长度为奇数，取正中间一个数，（数组长度为偶数的时候，索引为“长度-1/2”得到的是中间两个数的第一个）
            int index = (size - 1) / 2;
            return decimals.get(index);

        }
    }

    public static String formatNumber(BigDecimal number) {
        // Zero and any value that rounds to zero at 2 places, such as 0.004, both show "-". A
        // value like -0.005 rounds to -0.01 and is shown.
        if (Objects.isNull(number) || BigDecimal.ZERO.compareTo(number) == 0) {
            return "-";
        } else {
            BigDecimal bigDecimal = number.setScale(2, RoundingMode.HALF_UP);
            if (BigDecimal.ZERO.compareTo(bigDecimal) == 0) {
                return "-";
            } else
                return convertShow(bigDecimal, 2, false);
        }
    }

    /**
     * 获取 BigDecimal 的整数位数（精度减去小数位数）
     *
     * @param value BigDecimal 值
     * @return 整数位数
     */
    public static int getIntDigits(BigDecimal value) {
        // Example: 123.45 has precision 5 and scale 2, giving 3. A pure fraction such as 0.05
        // gives -1, and 1.2E+3 (scale -2) gives 4.
        return value.precision() - value.scale();
    }

    public static String convertAmount(BigDecimal actualValue, String unit) {
        // Codes map to divisors: "0" is 1e8, "1" is 1e9, "2" is 1e10 and "6" is 1e4. Output has
        // two grouped decimals and no suffix. Other codes return null, and a null code throws from
        // the switch.
        switch (unit) {
            case "0":
                return convertShow(refreshDecimal(actualValue.divide(BigDecimal.valueOf(100000000L), 2, RoundingMode.HALF_UP)), false);
            case "1":
                return convertShow(refreshDecimal(actualValue.divide(BigDecimal.valueOf(1000000000L), 2, RoundingMode.HALF_UP)), false);
            case "2":
                return convertShow(refreshDecimal(actualValue.divide(BigDecimal.valueOf(10000000000L), 2, RoundingMode.HALF_UP)), false);
            case "6":
                return convertShow(refreshDecimal(actualValue.divide(BigDecimal.valueOf(10000L), 2, RoundingMode.HALF_UP)), false);
            default:
                return null;
        }
    }


    public static BigDecimal percent2Number(String percent) {
        if (StringUtils.isBlank(percent)) {
            return new BigDecimal(0);
        }
        // Drops only the last character and does not divide by 100, so "12.5%" returns 12.5. A
        // lone "%" leaves empty text and throws NumberFormatException.
        return new BigDecimal(percent.substring(0, percent.length() - 1));
    }
}
