package request

/** The parameters of one request. */
class RequestData
