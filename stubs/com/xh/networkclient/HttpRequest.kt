// Stand-in for the maker's networkclient library: only the request-method enum is used.
package com.xh.networkclient

class HttpRequest {

    enum class RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}
