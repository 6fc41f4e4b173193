package com.belroria.blue.infra.models;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * A conversation linked to the one shown: a child placed under one of its messages, or another
 * relation whose first tidbit is the back link.
 */
public class LinkedConversation {
    public Relationship relationship;
    public PlacementInformation placementInformation;
    public Tidbit[] tidbits = new Tidbit[0];

    public enum Relationship {
        child,
        parent,
        sibling
    }

    public static class PlacementInformation {
        public String messageId;
    }

    /** A message of the linked conversation. */
    public static class Tidbit extends InfraMessage {

        public static class Deserializer implements JsonDeserializer<Tidbit> {
            @Override
            public Tidbit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                return InfraMessage.normalize(new Gson().fromJson(json, Tidbit.class));
            }
        }
    }
}
