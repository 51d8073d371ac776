package me.renrofen.libdata.entity.message;

import java.io.Serializable;

/**
 * An option of a system message.
 */
public class EtMessageOption implements Serializable {
    private String messageId;
}
