// Stand-in for the maker's com.macrofocus.common library: a handle on a running computation.
package com.macrofocus.common.command

interface Future<T>
