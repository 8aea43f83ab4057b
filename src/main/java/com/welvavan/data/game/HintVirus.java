/*
 * Holds the title and text of the virus-warning tip.
 */
package com.welvavan.data.game;

/** The server's tip about virus warnings that some games' packages set off. */
public class HintVirus {
    public String title;
    public String content;
}
