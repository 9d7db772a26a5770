/*
 * Request kinds OkHttpTask switches on; POSTJSON sends a JSON body instead of form fields.
 */
package com.zalneno.httprequesttools;

enum Method {
    GET, POST, PUT, DELETE, HEAD, PATCH, POSTJSON
}
