/*
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
package cn.evvitra.ad.total.mix.core;

public interface AdSourceMarker {
}
