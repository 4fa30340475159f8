package com.mivorio.dev294540.app280451;

/**
 * Listens to a chooser model's history.
 */
interface HistoryListener {
}
