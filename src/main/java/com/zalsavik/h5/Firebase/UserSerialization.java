/*
 * Turns a FirebaseUser into a JSON string of its id, name, email, photo, anonymous flag and
 * provider ids, either raw or quoted for the script side. A null user, or a JSONException, yields
 * "".
 */
package com.zalsavik.h5.Firebase;

import com.google.firebase.auth.FirebaseUser;
import com.zalsavik.h5.Core;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserSerialization {

    private FirebaseUser firebaseUser;
    /**
     * Kept across calls; each toJson() writes the same keys again, overwriting the earlier values.
     */
    private JSONObject jsonObject;

    UserSerialization(FirebaseUser firebaseUser) {
        this.firebaseUser = firebaseUser;
        jsonObject = new JSONObject();
    }

    String toJson() {
        try {
            if(firebaseUser != null){
                jsonObject.put("uid", firebaseUser.getUid());
                // org.json's put with a null value removes the key, so a user without a display
                // name or email has no such key.
                jsonObject.put("displayName", firebaseUser.getDisplayName());
                jsonObject.put("email", firebaseUser.getEmail());
                jsonObject.put("photo", firebaseUser.getPhotoUrl());
                jsonObject.put("isAnonymous", firebaseUser.isAnonymous());

                List<String> providerDataList = firebaseUser.getProviders();
                JSONArray jsonArray = new JSONArray();

                // A provider list of ["password"] becomes [{"providerId":"password"}].
                for (int i = 0; i < providerDataList.size(); i++) {
                    String providerId = providerDataList.get(i);
                    JSONObject tempObject = new JSONObject();
                    tempObject.put("providerId", providerId);
                    jsonArray.put(tempObject);
                }
                jsonObject.put("providerData", jsonArray);
            }
        } catch (JSONException e) {
            return "";
        }
        return jsonObject.toString().equals("{}") ? "" : jsonObject.toString();
    }

    String toEvalJson(){
        // Quotes the JSON as a script string literal (see Core.toEvalJson), e.g. {"uid":"x"}
        // becomes '{"uid":"x"}'. An empty result stays "" with no quotes.
        return toJson().equals("") ? "" : Core.toEvalJson(toJson());
    }

}
