/*
 * Both makers return whatever IdGenerator.generateId() yields. A Tomato uuid and a TomatoThing
 * uuid therefore come from the same source.
 */
package me.renrofen.libdata.entity;

import android.content.Context;

import net.renretix.tomato.storage2.IdGenerator;

/**
 * Makers of new unique ids for the entities.
 */
public class Ep {
    public static class Tomato {
        public static String getUuid(Context context, String teamId, String thingUuid) {
            return IdGenerator.generateId();
        }
    }

    public static class TomatoThing {
        public static String getUuid(Context context, String teamId) {
            return IdGenerator.generateId();
        }
    }
}
