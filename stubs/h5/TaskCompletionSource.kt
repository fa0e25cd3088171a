// Stand-in for Google Play services' TaskCompletionSource under its Kotlin-side name: the same
// class as h5.k_2.
package h5

typealias TaskCompletionSource<T> = k_2<T>
