package kd.laver.dfa.common.generator.font;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * PPT字体大小工具类
 */
public class PPTFontSizeUtil {

    /**
     * Four significant digits are kept, with half-even rounding.
     */
    private static final MathContext mc = new MathContext(4, RoundingMode.HALF_EVEN);

    /**
     * 将磅值按 72 磅/英寸、96 像素/英寸换算
     */
    public static int getPt(int fontSize) {
        // Example: 12 / 72 gives 0.1667, times 96 gives 16.00 at four digits, which becomes 16. For
        // 24, 0.3333 times 96 gives 32.00, not 31.9968. For 14, 0.1944 times 96 gives 18.66, which
        // becomes 18.
        BigDecimal inch = BigDecimal.valueOf(fontSize).divide(BigDecimal.valueOf(72), mc);

        BigDecimal pixels = inch.multiply(BigDecimal.valueOf(96), mc);

        // intValue truncates toward zero instead of rounding.
        return pixels.intValue();
    }
}
