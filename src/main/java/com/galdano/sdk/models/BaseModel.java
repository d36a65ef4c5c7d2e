package com.galdano.sdk.models;

import com.google.gson.Gson;

/** Base of the SDK's models: toString() is the model's Gson JSON, which the SDK stores and reads back. */
public class BaseModel {

    public static Gson gson = new Gson();

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
