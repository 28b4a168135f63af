/*
 * Orders RecordSleep objects by record date, read with the DATE pattern, earliest first, with null
 * entries placed before every record.
 */
package com.garravex.smartble.uwatch.utils;

import com.garravex.smartble.common.entity.RecordSleep;

import java.util.Comparator;

public class ComparatorDate2 implements Comparator<RecordSleep> {

        @Override
        public int compare(RecordSleep o1,
                           RecordSleep o2) {
            // Two nulls are equal and a single null ranks lower, so the date parsing below never
            // receives a null record.
            if (o1 == null || o2 == null) {
                return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
            }
            // Equal dates return 0.
            if (AndroidUtils.string2Date(o1.getRecordDt(), AndroidUtils.DATE).after(AndroidUtils.string2Date(o2.getRecordDt(), AndroidUtils.DATE))) {
                return 1;
            } else if (AndroidUtils.string2Date(o1.getRecordDt(), AndroidUtils.DATE).equals(AndroidUtils.string2Date(o2.getRecordDt(), AndroidUtils.DATE))) {
                return 0;
            } else {
                return -1;
            }


        }
    }
