/*
 * Defines two fixed sets of plain AWT fonts, one for titles and one for body text, at even sizes
 * from 10 to 40, with the body set also holding an 11. Two lookup methods use reflection on the
 * field names F_10 to F_40 in steps of 2 to pick the largest font strictly smaller than a
 * requested size. They fall back to the smallest font when nothing is smaller and to F_12 when
 * reflection fails. Because the loop steps by 2, the body font F_11 is never chosen.
 */
package kd.laver.dfa.common.generator.font;

import java.awt.Font;
import java.lang.reflect.Field;

/**
 * 文档使用的字体管理
 */
public class FontUtil {

    //标题字体名字
    static String TITLE_FONT_FAMILY = "Microsoft YaHei UI";

    // 正文字体名字
    static String BODY_FONT_FAMILY = "Microsoft YaHei UI Light";

    //标题使用的字体
    public interface TitleFont {
        /**
         * 10px
         */
        Font F_10 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 10);
        /**
         * 12px
         */
        Font F_12 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 12);
        /**
         * 14px
         */
        Font F_14 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 14);
        /**
         * 16px
         */
        Font F_16 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 16);
        /**
         * 18px
         */
        Font F_18 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 18);
        /**
         * 20px
         */
        Font F_20 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 20);
        /**
         * 22px
         */
        Font F_22 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 22);
        /**
         * 24px
         */
        Font F_24 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 24);
        /**
         * 26px
         */
        Font F_26 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 26);
        /**
         * 28px
         */
        Font F_28 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 28);
        /**
         * 30px
         */
        Font F_30 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 30);
        /**
         * 32px
         */
        Font F_32 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 32);

        /**
         * 34px
         */
        Font F_34 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 34);

        /**
         * 36px
         */
        Font F_36 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 36);

        /**
         * 38px
         */
        Font F_38 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 38);

        /**
         * 40px
         */
        Font F_40 = new Font(TITLE_FONT_FAMILY, Font.PLAIN, 40);

    }

    //正文使用的字体
    public interface BodyFont {
        /**
         * 10px
         */
        Font F_10 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 10);
        /**
         * 11px
         */
        Font F_11 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 11);
        /**
         * 12px
         */
        Font F_12 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 12);
        /**
         * 14px
         */
        Font F_14 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 14);
        /**
         * 16px
         */
        Font F_16 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 16);
        /**
         * 18px
         */
        Font F_18 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 18);
        /**
         * 20px
         */
        Font F_20 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 20);
        /**
         * 22px
         */
        Font F_22 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 22);
        /**
         * 24px
         */
        Font F_24 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 24);
        /**
         * 26px
         */
        Font F_26 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 26);
        /**
         * 28px
         */
        Font F_28 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 28);
        /**
         * 30px
         */
        Font F_30 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 30);
        /**
         * 32px
         */
        Font F_32 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 32);

        /**
         * 34px
         */
        Font F_34 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 34);

        /**
         * 36px
         */
        Font F_36 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 36);

        /**
         * 38px
         */
        Font F_38 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 38);

        /**
         * 40px
         */
        Font F_40 = new Font(BODY_FONT_FAMILY, Font.PLAIN, 40);
    }


    /**
     * 在 TitleFont 接口中获取小于inch的最大font，inch不大于最小字号时返回最小字号的font
     *
     * @param inch 目标字号
     */
    public static Font getSatisfiedTitleFont(int inch) throws NoSuchFieldException, IllegalAccessException {
        try {
            Font prev = null;
            // Visits the 16 sizes 10, 12, ..., 40. Traces: inch 15 gives F_14. inch 16 also gives
            // F_14, since the match must be strictly smaller. inch 12 gives F_10. inch 10 or less
            // returns F_10 on the first pass. inch 41 or more runs the loop to the end and returns
            // F_40 below.
            for (int i = 10; i < 42; i = i + 2) {

                // Every even size from 10 to 40 needs a field named this way; a missing one throws
                // NoSuchFieldException, which the catch turns into F_12.
                Field declaredField = TitleFont.class.getDeclaredField("F_" + i);
                // For a static field the object argument is ignored.
                Font font = (Font) declaredField.get(TitleFont.class);

                int size = font.getSize();

                if (inch > size) {
                    prev = font;
                } else {
                    if (prev != null) {
                        return prev;
                    } else {
                        return font;
                    }
                }
            }

            // Reached only when inch exceeds 40, at which point prev holds F_40.
            return prev;
        } catch (Exception e) {
            // Any reflection failure falls back to F_12, so the checked exceptions in the
            // signature do not escape from this body.
            return TitleFont.F_12;
        }
    }


    /**
     * 在 BodyFont 接口中获取小于inch的最大font，inch不大于最小字号时返回最小字号的font
     *
     * @param inch 目标字号
     */
    public static Font getSatisfiedBodyFont(int inch) throws NoSuchFieldException, IllegalAccessException {
        try {
            Font prev = null;
            // Same search over the body fonts; because the loop skips 11, inch 12 returns F_10
            // rather than F_11.
            for (int i = 10; i < 42; i = i + 2) {

                Field declaredField = BodyFont.class.getDeclaredField("F_" + i);
                Font font = (Font) declaredField.get(BodyFont.class);

                int size = font.getSize();
                if (inch > size) {
                    prev = font;
                } else {
                    if (prev != null) {
                        return prev;
                    } else {
                        return font;
                    }
                }
            }

            // Reached only when inch exceeds 40, at which point prev holds F_40.
            return prev;
        } catch (Exception e) {
            // Any reflection failure falls back to body F_12.
            return BodyFont.F_12;
        }
    }
}
