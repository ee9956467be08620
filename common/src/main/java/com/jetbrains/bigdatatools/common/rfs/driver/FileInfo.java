package com.jetbrains.bigdatatools.common.rfs.driver;

import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult;
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult;
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import kotlin.Unit;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or folder of a driver. Only name, driver, path and isDirectory must be given; the rest
 * describe a read-only entry that supports no action.
 */
public interface FileInfo extends RfsPathOwner {
  @NotNull String getName();

  @NotNull Driver getDriver();

  boolean isDirectory();

  default boolean isFile() { return !isDirectory(); }

  default @NotNull String getExternalPath() { return getPath().stringRepresentation(); }

  default @Nullable String getInnerId() { return getExternalPath(); }

  default boolean isActionDeleteSupport() { return false; }

  default boolean isCopySupport() { return false; }

  default boolean isMoveSupport() { return false; }

  default boolean isSymbolicLink() { return false; }

  default boolean isSynthetic() { return false; }

  default boolean isCreateFileSupport() { return false; }

  default boolean isMetaInfoSupport() { return false; }

  default boolean isMkDirSupport() { return false; }

  default long getLength() { return 0; }

  default long getModificationTime() { return 0; }

  /** Unix-like permission text, null when the storage has none. */
  default @Nullable String getPermission() { return null; }

  default @NotNull SafeResult<Unit> delete() { return new ErrorResult<>(new UnsupportedOperationException("delete")); }

  default @NotNull CompletableFuture<SafeResult<Unit>> deleteAsync() { return CompletableFuture.supplyAsync(this::delete); }

  /** Formats this file may be copied as into the target driver; empty: copied as it is. */
  default @NotNull List<ExportFormat> getCopyFormatsFor(@NotNull Driver targetDriver) { return Collections.emptyList(); }

  /** Why this file cannot be opened in a viewer, null when it can. */
  default @Nls @Nullable String getOpenViewerError() { return null; }

  default @NotNull String nameForDriver(@NotNull Driver driver, @Nullable ExportFormat exportFormat) {
    return exportFormat == null ? getName() : getName() + "." + exportFormat.getExtension();
  }

  default @NotNull SafeResult<InputStream> readStream(long offset, @Nullable ExportFormat exportFormat) {
    return new ErrorResult<>(new UnsupportedOperationException("read"));
  }

  default @NotNull SafeResult<RemoteFsMoveTask> renameAsync(@NotNull RfsPath newPath, boolean overwrite) {
    return new ErrorResult<>(new UnsupportedOperationException("move"));
  }
}
