/*
 * Generates, through CompilerUtil, a temp source file named after this class's simple name; main
 * embeds a java.home lookup expression.
 */
package com.gartatra;

public class DynaClass {

    public static Object run(Object... args) {
        return null;
    }

    public static DynaFile generateDynaFile(String toBeEmbedded, Integer trials) {
        return CompilerUtil.generateSourceCodeFiles(DynaClass.class, toBeEmbedded, trials);
    }

    public static void main(String[] args) {
        DynaClass.generateDynaFile("System.getProperty(\"java.home\")", null);
    }

}
