package com.garravex.smartble.uwatch.utils;

import com.garravex.smartble.common.entity.Record;

import java.util.Comparator;

/**
 * Orders records by recordTm, parsed as "yyyy-MM-dd".
 */
public class ComparatorDate implements Comparator<Record> {

        @Override
        public int compare(Record o1, Record o2) {

            // Equal dates return -1 and never 0, so the ordering is not symmetric.
            if (AndroidUtils.string2Date(o1.getRecordTm(), AndroidUtils.DATE).after(AndroidUtils.string2Date(o2.getRecordTm(), AndroidUtils.DATE))) {
                return 1;
            } else {
                return -1;
            }


        }
    }
