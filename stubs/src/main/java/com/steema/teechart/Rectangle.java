/*
 * Stand-in for TeeChart's rectangle type (com.steema.teechart.Rectangle): HTMLSerie's legend resolver only passes
 * one through, so it has no members.
 */
package com.steema.teechart;

public class Rectangle {
}
