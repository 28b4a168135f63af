/*
 * Orders Record objects by the day of their record time, read with the DATE pattern, so sorting
 * puts earlier days first.
 */
package com.garravex.smartble.uwatch.utils;

import com.garravex.smartble.common.entity.Record;

import java.util.Comparator;

public class ComparatorDate implements Comparator<Record> {

        /**
         * Only the yyyy-MM-dd prefix counts, because the parse ignores trailing text; a time that
         * fails to parse counts as now.
         */
        @Override
        public int compare(Record o1, Record o2) {

            // Equal dates return 0, so the ordering is symmetric.
            if (AndroidUtils.string2Date(o1.getRecordTm(), AndroidUtils.DATE).after(AndroidUtils.string2Date(o2.getRecordTm(), AndroidUtils.DATE))) {
                return 1;
            } else if (AndroidUtils.string2Date(o1.getRecordTm(), AndroidUtils.DATE).equals(AndroidUtils.string2Date(o2.getRecordTm(), AndroidUtils.DATE))) {
                return 0;
            } else {
                return -1;
            }


        }
    }
