package com.garravex.smartble.uwatch;

/**
 * The period a chart or statistics query covers.
 */
public enum ChartShowType {
    /**
     * The periods are listed from shortest to longest.
     */
    DAY, WEEK, MONTH, YEAR
}
