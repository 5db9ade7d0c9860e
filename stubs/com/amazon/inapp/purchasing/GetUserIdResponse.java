// Stand-in for Amazon in-app purchasing v1: the answer to a user id request (no user here).
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {
    GetUserIdResponse() {
    }
}
