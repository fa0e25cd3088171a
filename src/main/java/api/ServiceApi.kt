/*
 * Declares marker types only, with no members to implement.
 */
package api

/**
 * A remote service API; its Client is what calls are written through.
 */
interface ServiceApi {
    interface Client
}
