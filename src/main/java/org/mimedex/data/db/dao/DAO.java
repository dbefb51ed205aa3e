package org.mimedex.data.db.dao;

/**
 * Classe para implementar a persistencia dos dados
 */
public abstract class DAO {

    /**
     * Returns true only when the subclass reports that the write succeeded.
     */
    public abstract boolean save();
}
