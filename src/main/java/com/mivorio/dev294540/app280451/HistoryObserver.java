package com.mivorio.dev294540.app280451;

/**
 * Type of ShareActionProvider's historyObserver field, which nothing sets.
 */
interface HistoryObserver {
}
