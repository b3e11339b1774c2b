/*
 * Unit tests for the shared helpers: formula evaluation, Chinese amount and unit formatting, loose
 * type conversion, date parsing, stock codes, root-cause messages, JSON wrappers, business
 * assertions, font sizes, enum lookups and thread pools. Each test calls the static helpers
 * directly and checks their outputs, including the null, blank and malformed cases. No test
 * depends on another, and none holds state beyond its own locals. The date test adds a concurrent
 * check that runs the parser on four threads at once and compares each result against a value
 * computed up front.
 */
package kd.laver.dfa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import kd.bos.exception.KDBizException;
import kd.laver.dfa.common.assertion.Assert;
import kd.laver.dfa.common.chat.enums.ChatStatus;
import kd.laver.dfa.common.chat.enums.ChatUserType;
import kd.laver.dfa.common.chat.enums.StatusType;
import kd.laver.dfa.common.entity.CodeNameSelect;
import kd.laver.dfa.common.entity.json.JsonArray;
import kd.laver.dfa.common.entity.json.JsonObject;
import kd.laver.dfa.common.enums.ComparisonType;
import kd.laver.dfa.common.enums.ProcessEnum;
import kd.laver.dfa.common.enums.StandardRptItemDataType;
import kd.laver.dfa.common.enums.UserSourceType;
import kd.laver.dfa.common.generator.font.FontUtil;
import kd.laver.dfa.common.generator.font.PPTFontSizeUtil;
import kd.laver.dfa.common.lang.UserLanguage;
import kd.laver.dfa.common.threads.ThreadPoolHolder;
import kd.laver.dfa.common.utils.CalculatorUtils;
import kd.laver.dfa.common.utils.ConvertUtils;
import kd.laver.dfa.common.utils.ExceptionUtils;
import kd.laver.dfa.common.utils.JsonUtils;
import kd.laver.dfa.common.utils.NumberUtil;
import kd.laver.dfa.common.utils.StockCodeUtils;
import kd.laver.dfa.common.utils.TimeUtils;
import org.junit.jupiter.api.Test;

class UtilityJobsTest {

    /**
     * Builds BigDecimals from strings so each keeps the scale it was written with, which matters
     * where the median's scale is compared, as in "2.50" versus "2.5".
     */
    private static List<BigDecimal> decimals(String... values) {
        List<BigDecimal> list = new ArrayList<>();
        for (String value : values) {
            list.add(new BigDecimal(value));
        }
        return list;
    }

    @Test
    void formulasAreEvaluatedAndSplit() {
        // Whole-number expressions come back without a fraction ("7"), while one decimal operand
        // keeps a ".0" ("10.0"). A syntax error or a non-numeric result gives null rather than an
        // exception.
        assertEquals("7", CalculatorUtils.calculateLifeScriptEngine("1+2*3"));
        assertEquals("2", CalculatorUtils.calculateLifeScriptEngine("(10-4)/3"));
        assertEquals("10.0", CalculatorUtils.calculateLifeScriptEngine("2.5*4"));
        assertEquals(10758847.75, Double.parseDouble(CalculatorUtils.calculateLifeScriptEngine("10758760.5+87.25")), 1e-6);
        assertEquals(1.0E-4, Double.parseDouble(CalculatorUtils.calculateLifeScriptEngine("7.0/70000")), 1e-12);
        assertNull(CalculatorUtils.calculateLifeScriptEngine("1+"));
        assertNull(CalculatorUtils.calculateLifeScriptEngine("'text'"));
        // With true, numbers, operators and parentheses become separate tokens. A decimal operand
        // such as "1.5" makes the whole result empty. With false, the spaces around operators stay
        // inside the operands.
        assertEquals(Arrays.asList("12", "+", "(", "3", "*", "4", ")"), CalculatorUtils.splitFormula("12+(3*4)", true));
        assertEquals(Collections.emptyList(), CalculatorUtils.splitFormula("1.5+2", true));
        assertEquals(Arrays.asList("a ", "+", " b"), CalculatorUtils.splitFormula("a + b", false));
    }

    @Test
    void amountsAndRatesAreShownInChineseUnits() {
        // The rate is a ratio that gets multiplied by 100: 0.1234 becomes "12.34%".
        assertEquals("12.34%", NumberUtil.convertRateShow(new BigDecimal("0.1234")));
        assertNull(NumberUtil.convertRateShow(null));
        assertEquals("¥1,234.50", NumberUtil.convertShow(new BigDecimal("1234.5"), true));
        assertEquals("1,234.5件", NumberUtil.convertShow(new BigDecimal("1234.5"), 1, false, "件"));
        // The unit is chosen by magnitude: 2×10^12 gives 万亿, 123456789 gives 亿, and -50000 keeps
        // its sign in 万. Amounts below 万 stay in 元 with two decimals.
        assertEquals("2.00万亿", NumberUtil.convertAmountShow(new BigDecimal("2000000000000")));
        assertEquals("1.23亿", NumberUtil.convertAmountShow(new BigDecimal("123456789")));
        assertEquals("-5.00万", NumberUtil.convertAmountShow(new BigDecimal("-50000")));
        assertEquals("1234.50元", NumberUtil.convertAmountShow(new BigDecimal("1234.5")));
        // With a scale of 2, the test expects the 亿 case to print "1亿" with no decimals, while the
        // 元 case rounds 1234.567 to "1234.57".
        assertEquals("1亿", NumberUtil.convertAmountShow(new BigDecimal("123456789"), 2));
        assertEquals("1234.57元", NumberUtil.convertAmountShow(new BigDecimal("1234.567"), 2));
        // The second argument picks the unit: "1" gives 万 (123456789 / 10^4 = 12,345.68), "2"
        // gives 亿, and "0" gives 元.
        assertEquals("12,345.68万", NumberUtil.convertAmountMany(new BigDecimal("123456789"), "1"));
        assertEquals("1.23亿", NumberUtil.convertAmountMany(new BigDecimal("123456789"), "2"));
        assertEquals("123,456,789.00元", NumberUtil.convertAmountMany(new BigDecimal("123456789"), "0"));
        assertNull(NumberUtil.convertAmountMany(null, "1"));
        assertEquals(0, new BigDecimal("123000000").compareTo(NumberUtil.restoreAmountMany("1.23亿")));
        assertEquals(0, new BigDecimal("50000").compareTo(NumberUtil.restoreAmountMany("5万")));
        assertEquals(0, new BigDecimal("12.5").compareTo(NumberUtil.restoreAmountMany("12.5元")));
        assertEquals(0, BigDecimal.ZERO.compareTo(NumberUtil.restoreAmountMany("0亿")));
        // The round trip loses precision: 123456789 prints as "12,345.68万", and restoring that
        // gives 12345.68 × 10^4 = 123456800.
        assertEquals(0, new BigDecimal("123456800").compareTo(NumberUtil.restoreAmountMany(NumberUtil.convertAmountMany(new BigDecimal("123456789"), "1"))));
        // Code "0" divides by 10^8 (10^9 becomes 10.00) and code "6" by 10^4 (100,000.00). An
        // unknown code such as "9" gives null.
        assertEquals("10.00", NumberUtil.convertAmount(new BigDecimal("1000000000"), "0"));
        assertEquals("100,000.00", NumberUtil.convertAmount(new BigDecimal("1000000000"), "6"));
        assertNull(NumberUtil.convertAmount(BigDecimal.ONE, "9"));
    }

    @Test
    void numberListsMediansAndPercentages() {
        // The unit follows the smallest absolute value. 150000000 is at least 10^8, so both values
        // are shown in 亿. In the second list |-5000| is the smallest, so the unit is 元 and the
        // values stay unscaled.
        Map<String, Object> hundredMillions = NumberUtil.convertByMinAbsValue(Arrays.asList("200000000", "150000000"));
        assertEquals("亿", hundredMillions.get("unit"));
        assertEquals(Arrays.asList("2.00", "1.50"), hundredMillions.get("amount"));
        Map<String, Object> yuan = NumberUtil.convertByMinAbsValue(Arrays.asList("20000000", "-5000"));
        assertEquals("元", yuan.get("unit"));
        assertEquals(Arrays.asList("20000000.00", "-5000.00"), yuan.get("amount"));
        assertEquals("千万", NumberUtil.convertByMinAbsValue(Arrays.asList("12000000")).get("unit"));
        // A null list still gives a map, with an empty unit.
        assertEquals("", NumberUtil.convertByMinAbsValue(null).get("unit"));
        assertEquals("1.00亿", NumberUtil.convertToHundredMillion(new BigDecimal("100000000"), "元"));
        // The source unit is applied first: 50000 万元 = 5×10^8 元 = 5.00亿. Null counts as zero.
        assertEquals("5.00亿", NumberUtil.convertToHundredMillion(new BigDecimal("50000"), "万元"));
        assertEquals("0.00亿", NumberUtil.convertToHundredMillion(null, "元"));
        assertEquals(new BigDecimal("2"), NumberUtil.countMedian(decimals("3", "1", "2")));
        // For an even count the two middle values are averaged: sorted 1,2,3,4 gives (2+3)/2 =
        // 2.50.
        assertEquals(new BigDecimal("2.50"), NumberUtil.countMedian(decimals("4", "1", "3", "2")));
        // The test expects 0.004 to print as "-", the same as null.
        assertEquals("-", NumberUtil.formatNumber(new BigDecimal("0.004")));
        assertEquals("-", NumberUtil.formatNumber(null));
        assertEquals("1,234.50", NumberUtil.formatNumber(new BigDecimal("1234.5")));
        // Unlike convertRateShow, the input is already a percentage and is only rounded: 12.345 at
        // one decimal gives "12.3%".
        assertEquals("12.3%", NumberUtil.toPercentage(new BigDecimal("12.345"), 1));
        assertEquals("0%", NumberUtil.toPercentage(null, 1));
        assertEquals(new BigDecimal("12.5"), NumberUtil.percent2Number("12.5%"));
        assertEquals(BigDecimal.ZERO, NumberUtil.percent2Number(" "));
    }

    @Test
    void conversionsFollowTheirRules() {
        // toLong drops commas and trailing blanks, treats empty text as 0, and throws on text that
        // is not a number.
        assertEquals(1200L, ConvertUtils.toLong("1,200 "));
        assertEquals(0L, ConvertUtils.toLong(""));
        assertThrows(NumberFormatException.class, () -> ConvertUtils.toLong("abc"));
        assertEquals(12, ConvertUtils.toInt("12"));
        // toInt neither strips commas nor widens. Both "1,200" and 3000000000, which is above
        // Integer.MAX_VALUE, give 0.
        assertEquals(0, ConvertUtils.toInt("1,200"));
        assertEquals(0, ConvertUtils.toInt("3000000000"));
        assertTrue(ConvertUtils.toBoolean("TRUE"));
        assertTrue(ConvertUtils.toBoolean("1"));
        assertFalse(ConvertUtils.toBoolean("yes"));
        // With one argument, null counts as true. The two-argument form returns the given default
        // instead.
        assertTrue(ConvertUtils.toBoolean((Object) null));
        assertFalse(ConvertUtils.toBoolean(null, false));
        // Currency symbols and commas are stripped. A string that is only a symbol gives 0.0.
        assertEquals(1200.5, ConvertUtils.toDouble("￥1,200.5"));
        assertEquals(0.0, ConvertUtils.toDouble("$"));
        // An empty middle segment becomes 0, but the trailing empty one is dropped, so "1,,2,"
        // gives three values.
        assertEquals(Arrays.asList(1L, 0L, 2L), ConvertUtils.toLongList("1,,2,"));
        assertNull(ConvertUtils.toDate(""));
        assertNull(ConvertUtils.toDate("not a date"));
        assertEquals(TimeUtils.convert2DateTime("2024-01-02 03:04:05"), ConvertUtils.toDate("2024-01-02 03:04:05"));
        assertEquals(BigDecimal.ZERO, ConvertUtils.toBigDecimal(" "));
    }

    @Test
    void datesParseRightOnSeveralThreadsAtOnce() throws Exception {
        // Each callable parses its own date 2000 times and compares it with a value parsed on the
        // test thread beforehand. Any parser state shared between the four threads would show up
        // as a wrong date.
        List<Callable<Boolean>> parsers = new ArrayList<>();
        for (int day = 1; day <= 4; day++) {
            String text = "2024-01-0" + day + " 03:04:05";
            Date expected = TimeUtils.convert2DateTime(text);
            parsers.add(() -> IntStream.range(0, 2000).allMatch(i -> expected.equals(ConvertUtils.toDate(text))));
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            for (Future<Boolean> parsed : pool.invokeAll(parsers)) {
                assertTrue(parsed.get());
            }
        } finally {
            // Shutting down in finally stops the pool's threads even when an assertion fails.
            pool.shutdown();
        }
    }

    @Test
    void timesAreParsedByPatternOrLengthInTheirZone() {
        ZoneId shanghai = ZoneId.of("Asia/Shanghai");
        // Noon in Shanghai (UTC+8) is 04:00 UTC. Formatting with GMT+8 gives back the Shanghai
        // calendar date.
        Date noon = TimeUtils.convert("2024-03-01 12:00:00", TimeUtils.DEFAULT_SDF, shanghai);
        assertEquals(Date.from(LocalDateTime.of(2024, 3, 1, 12, 0).atZone(shanghai).toInstant()), noon);
        assertEquals("2024-03-01 04:00:00", TimeUtils.convert(noon, TimeUtils.DEFAULT_SDF, "UTC"));
        assertEquals("20240301", TimeUtils.convert(noon, TimeUtils.SHORT_SIMPLE_SDF, "GMT+8"));
        // The one-argument convert picks its pattern from the input: 10 and 19 characters for the
        // dashed forms, 8 and 14 for the compact ones. A 4-character "2024" matches none and gives
        // null.
        assertEquals(TimeUtils.convert2Date("2024-03-01"), TimeUtils.convert("2024-03-01"));
        assertEquals(TimeUtils.convert2DateTime("2024-03-01 12:00:00"), TimeUtils.convert("2024-03-01 12:00:00"));
        assertEquals(TimeUtils.convert2Date("2024-03-01"), TimeUtils.convert("20240301"));
        assertEquals(TimeUtils.convert2DateTime("2024-03-01 12:00:00"), TimeUtils.convert("20240301120000"));
        assertEquals("2024-03-01", TimeUtils.convert(TimeUtils.convert("20240301")));
        assertNull(TimeUtils.convert("2024"));
        assertNull(TimeUtils.convert((Object) null));
        // A Date argument comes back as the same instance, checked by identity.
        assertTrue(noon == TimeUtils.convert((Object) noon));
    }

    @Test
    void stockCodesAndRootCauses() {
        // Hong Kong codes are padded to five digits ("1234.HK" becomes "01234.HK"), and other
        // markets pass through. The reverse strips the added zero but leaves five-digit codes
        // unchanged.
        assertEquals("01234.HK", StockCodeUtils.hkStockCodeConvert("1234.HK"));
        assertEquals("12345.HK", StockCodeUtils.hkStockCodeConvert("12345.HK"));
        assertEquals("600000.SH", StockCodeUtils.hkStockCodeConvert("600000.SH"));
        assertEquals("1234.HK", StockCodeUtils.reverseHkStockCodeConvert("01234.HK"));
        assertEquals("12345.HK", StockCodeUtils.reverseHkStockCodeConvert("12345.HK"));

        // The innermost cause decides the result: its message ("inner", not "outer") or, when it
        // has none, its class name. A throwable with no cause reports itself. Null gives "".
        assertEquals("", ExceptionUtils.getRootCauseMessage(null));
        assertEquals("inner", ExceptionUtils.getRootCauseMessage(new InvocationTargetException(new IllegalStateException("inner"), "outer")));
        assertEquals(IllegalStateException.class.getName(), ExceptionUtils.getRootCauseMessage(new InvocationTargetException(new IllegalStateException())));
        assertEquals(RuntimeException.class.getName(), ExceptionUtils.getRootCauseMessage(new RuntimeException()));
    }

    @Test
    void jsonKeepsNestedWrappersAndRoundTripsBeans() {
        // Nested objects and arrays are read back through the wrapper types, at any depth.
        JsonObject object = JsonObject.parse("{\"a\":{\"b\":[{\"c\":\"1\"},[2]]},\"n\":\"12\",\"f\":true}");
        JsonArray array = object.getJsonObject("a").getJsonArray("b");
        assertEquals("1", array.getJsonObject(0).getString("c"));
        assertEquals(Integer.valueOf(2), array.getJsonArray(1).getInt(0));
        // The numeric getters convert the string "12". A missing key read as a string value gives
        // "", and asking for an object where a string is stored gives null.
        assertEquals(12L, object.getLongValue("n"));
        assertEquals(new BigDecimal("12"), object.getBigDecimal("n"));
        assertTrue(object.getBooleanValue("f"));
        assertEquals("", object.getStringValue("missing"));
        assertNull(object.getJsonObject("n"));
        assertEquals(3, JsonArray.parse("[1,{\"x\":2},[3]]").size());

        CodeNameSelect select = new CodeNameSelect("c1", "名称", true);
        // A bean survives serialization and deserialization with its code, Chinese name and flag
        // intact.
        CodeNameSelect back = JsonUtils.deserializeObject(JsonUtils.serializeObject(select), CodeNameSelect.class);
        assertEquals("c1", back.getCode());
        assertEquals("名称", back.getName());
        assertTrue(back.isSelect());
        assertFalse(back.isEmpty());
        // Blank input gives null, while deserializeObjectOrNew answers malformed JSON with a fresh
        // instance instead of throwing.
        assertNull(JsonUtils.deserializeObject(" ", CodeNameSelect.class));
        assertNotNull(JsonUtils.deserializeObjectOrNew("{broken", CodeNameSelect.class));
        // The true flag pretty-prints, so the output contains line breaks.
        assertTrue(JsonUtils.serializeObject(Collections.singletonMap("k", 1), true).contains("\n"));
    }

    @Test
    void assertionsThrowTheirBusinessException() {
        // Passing checks return quietly. isTrue(null) also passes, so only an explicit false
        // fails.
        Assert.notNull("x", "m");
        Assert.notEmpty(Collections.singletonList(1), "m");
        Assert.notEmpty(Collections.singletonMap(1, 1), "m");
        Assert.equals("a", "a", "m");
        Assert.notEquals("a", "b", "m");
        Assert.notTrue(false, "m");
        Assert.isTrue(true, "m");
        Assert.isTrue(null, "m");
        Assert.notBlank("x", "m");
        // The message argument becomes the exception's message unchanged.
        assertEquals("null", assertThrows(KDBizException.class, () -> Assert.notNull(null, "null")).getMessage());
        assertThrows(KDBizException.class, () -> Assert.notEmpty(Collections.emptyList(), "m"));
        assertThrows(KDBizException.class, () -> Assert.notEmpty(Collections.emptyMap(), "m"));
        assertThrows(KDBizException.class, () -> Assert.equals("a", "b", "m"));
        assertThrows(KDBizException.class, () -> Assert.notEquals("a", "a", "m"));
        assertThrows(KDBizException.class, () -> Assert.notTrue(true, "m"));
        assertThrows(KDBizException.class, () -> Assert.notBlank(" ", "m"));
        // The three-argument form puts its first argument into the exception's error code.
        KDBizException coded = assertThrows(KDBizException.class, () -> Assert.isTrue(false, "E01", "bad"));
        assertEquals("E01", coded.getErrorCode().getCode());
        assertEquals("bad", coded.getMessage());
    }

    @Test
    void fontsAndLookups() throws ReflectiveOperationException {
        // Title sizes are held between 10 and 40 (5 gives 10, 99 gives 40), and 13 maps down to
        // 12.
        assertEquals(12, FontUtil.getSatisfiedTitleFont(13).getSize());
        assertEquals(10, FontUtil.getSatisfiedTitleFont(5).getSize());
        assertEquals(40, FontUtil.getSatisfiedTitleFont(99).getSize());
        assertEquals(10, FontUtil.getSatisfiedBodyFont(12).getSize());
        // The expected values equal size × 4/3 rounded down: 14 gives 18.67, which becomes 18.
        assertEquals(16, PPTFontSizeUtil.getPt(12));
        assertEquals(18, PPTFontSizeUtil.getPt(14));
        assertEquals(32, PPTFontSizeUtil.getPt(24));

        // The boolean argument selects between two different process ids for the same entry.
        assertEquals(2217047034605679616L, ProcessEnum.ONE_COMPANY_FIN_RPT.getProcessId(true));
        assertEquals(2203811766146727936L, ProcessEnum.ONE_COMPANY_FIN_RPT.getProcessId(false));
        assertEquals("2188048912925256704", ProcessEnum.DFA_CHAT.getProcessIdStr(true));
        // One constant can be found by description, flag code, enterprise code, map string or
        // value. A null value gives null.
        assertEquals(StandardRptItemDataType.END_OF_PERIOD, StandardRptItemDataType.fromDescription("期末数(万元)"));
        assertEquals(StandardRptItemDataType.BEGINNING_OF_PERIOD, StandardRptItemDataType.fromFlagCode("001"));
        assertEquals(StandardRptItemDataType.THIS_PERIOD_OCCURRENCE, StandardRptItemDataType.fromEnterpriseCode("3"));
        assertEquals(StandardRptItemDataType.THIS_YEAR_ACCUMULATION, StandardRptItemDataType.fromMapString("YEAR_TO_DATE"));
        assertEquals(StandardRptItemDataType.END_OF_PERIOD, StandardRptItemDataType.fromValue("qms"));
        assertNull(StandardRptItemDataType.fromValue(null));
        // fromCode matches the stored code, not the constant name, and throws for anything else.
        assertEquals(ComparisonType.CONTINUOUS_PERIOD, ComparisonType.fromCode("ContinuesPeriod"));
        assertThrows(IllegalArgumentException.class, () -> ComparisonType.fromCode("CONTINUOUS_PERIOD"));
        assertEquals(UserLanguage.EN, UserLanguage.getByCode("en"));
        assertEquals(UserLanguage.ZH_CN, UserLanguage.getByCode("zh_cn"));
        assertEquals(ChatStatus.SUCCESS, ChatStatus.getByValue("2"));
        // Lookup by name ignores case, while a blank value gives null.
        assertEquals(ChatStatus.FAIL, ChatStatus.getByEnumName("fail"));
        assertNull(ChatStatus.getByValue(" "));
        assertEquals(StatusType.LOADING, StatusType.getByValue("loading"));
        assertEquals(ChatUserType.AGENT, ChatUserType.getByValue("agent"));
        assertEquals(UserSourceType.H5, UserSourceType.getByValue("h5"));
    }

    @Test
    void threadPoolsRunTasks() throws Exception {
        // The thread name shows that the task ran on the pool's own named threads. The second
        // argument puts the actual name in the failure message.
        String thread = ThreadPoolHolder.FI_REPORT_COMPARE_LLM_POOL.submit(() -> Thread.currentThread().getName()).get();
        assertTrue(thread.startsWith("fi-dfa-fi_report_compare_llm-"), thread);
    }
}
