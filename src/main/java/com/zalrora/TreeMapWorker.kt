package com.zalrora

/**
 * The background job that groups and lays out a model. Algorithms poll [isCancelled] and stop
 * early when a newer request has replaced this one.
 */
interface TreeMapWorker : java.util.concurrent.Future<Any?>
