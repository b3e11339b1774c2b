/*
 * Evaluates arithmetic expression strings and tokenizes formulas. calculateLifeScriptEngine builds
 * a fresh platform script engine on every call with control, toolkit, operator and SQL features.
 * It evaluates the text and returns the result's string form only when StringUtils.isValidDigit
 * accepts it, or null otherwise. splitFormula breaks a formula into operand and
 * operator/parenthesis tokens. Its flag decides whether operands may contain only decimal digits.
 */
package kd.laver.dfa.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptException;

import kd.bos.isc.util.script.LifeScriptEngine;
import kd.bos.isc.util.script.LifeScriptEngineFactory;
import kd.bos.isc.util.script.core.Feature;
import kd.bos.isc.util.script.feature.Controls;
import kd.bos.isc.util.script.feature.Operators;
import kd.bos.isc.util.script.feature.SqlFeature;
import kd.bos.isc.util.script.feature.ToolKits;
import kd.bos.isc.util.script.style.JavaStyle;

/**
 * 基本算数类处理工具
 */
public class CalculatorUtils {

    /**
     * Operator and parenthesis symbols matching the characters splitFormula splits on.
     */
    public static final String DEFAULT = "0";
    public static final String PLUS = "+";
    public static final String SUBTRACT = "-";
    public static final String MULTIPLE = "*";
    public static final String DIVIDE = "/";
    public static final String LEFTPARENTHESES = "(";
    public static final String RIGHTPARENTHESES = ")";

    /**
     * 执行公式计算
     * @param engine
     * @param expression
     * @return
     * @throws ScriptException
     */
    public static Object calculateEval(LifeScriptEngine engine, String expression) throws ScriptException {
        // Thin pass-through; ScriptException from the engine propagates to the caller.
        return engine.eval(expression);
    }

    /**
     * 调用freamwork ,解析字符串运算表达式
     * @param expression
     * @return 计算结果，非有效数字时返回null
     */
    public static String calculateLifeScriptEngine(String expression) {
        // Stays null on any exception, including a null eval result, whose toString() call throws
        // and is caught.
        String result = null;
        try {
            //初始化 表达式执行引擎
            LifeScriptEngine lifeScriptEngine = new LifeScriptEngine(
                    new LifeScriptEngineFactory(),
                    new JavaStyle(),
                    new Feature[]{new Controls(), new ToolKits(), new Operators(), new SqlFeature()});

            // 将执行结果返回
            result = calculateEval(lifeScriptEngine, expression).toString();
        } catch (Exception e) {
            // 计算失败时结果保持为null
        }
        // A result that evaluated but fails StringUtils.isValidDigit is also turned into null.
        return StringUtils.isValidDigit(result) ? result : null;
    }

    /**
     * 按运算符和括号拆分表达式；
     * flag为true时，操作数只允许数字，否则返回空列表
     * @param formula
     * @param flag
     * @return
     */
    public static List<String> splitFormula(String formula, boolean flag) {
        // A null formula throws NullPointerException here.
        final int length = formula.length();
        // The capacity is an upper bound, since a formula never yields more tokens than
        // characters.
        final List<String> result = new ArrayList<>(length);
        final StringBuilder item = new StringBuilder();

        for (int i = 0; i < length; i++) {
            final char c = formula.charAt(i);

            // Each operator or parenthesis flushes the pending operand and then becomes its own
            // one-character token. For example, "12+(3*4)" gives [12, +, (, 3, *, 4, )]. "-" is
            // always an operator, so "-5" gives [-, 5].
            if (c == '(' || c == ')' || c == '+' || c == '-' || c == '*' || c == '/') {
                if (item.length() > 0) {
                    result.add(item.toString());
                    item.setLength(0);
                }
                item.append(c);
                result.add(item.toString());
                item.setLength(0);
            } else {
                if (flag) {
                    if (c >= '0' && c <= '9') {
                        item.append(c);
                    } else {
                        // With flag set, any other character (space, decimal point, letter) aborts
                        // and returns an immutable empty list, discarding the tokens already
                        // collected.
                        return Collections.emptyList();
                    }
                } else {
                    item.append(c);
                }
            }
        }

        // Flushes a trailing operand such as the "4" in "3*4".
        if (item.length() > 0) {
            result.add(item.toString());
        }

        return result;
    }
}
