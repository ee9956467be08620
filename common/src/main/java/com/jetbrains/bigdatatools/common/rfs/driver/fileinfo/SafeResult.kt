package com.jetbrains.bigdatatools.common.rfs.driver.fileinfo

/**
 * The outcome of a remote call: a value or the error that stopped it.
 */
sealed class SafeResult<out T> {
  open val result: T? get() = null

  open val exception: Throwable? get() = null

  abstract fun resultOrThrow(): T

  companion object {
    fun <T> of(block: () -> T): SafeResult<T> = try {
      OkResult(block())
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
  }
}

class OkResult<out T>(override val result: T) : SafeResult<T>() {
  override fun resultOrThrow(): T = result
}

class ErrorResult<out T>(override val exception: Throwable) : SafeResult<T>() {
  override fun resultOrThrow(): T = throw exception
}
