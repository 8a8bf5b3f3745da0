/* Stand-in for Play services' Api (a service, not rebuilt): names an API a GoogleApiClient uses. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
