/*
 * Joins read-only and write-only model access into one type for callers that change the model.
 */
package jp.garbevo.skit;

public interface ReadWriteSKITModel extends ReadOnlySKITModel, WriteOnlySKITModel {
    
}
