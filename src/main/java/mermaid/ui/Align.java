/*
 * Horizontal placement choices that Button uses to position its text inside its box.
 */
package mermaid.ui;

public enum Align
{
    CENTER,
    LEFT,
    RIGHT,
}
