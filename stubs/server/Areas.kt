/*
 * Backend stand-in (see Server.kt): the areas whose endpoints AppServer registers. A new area is
 * an `object XArea : Area` in its own file, added to this list.
 */
package server

internal val AREAS: List<Area> = listOf(HomeArea, RoomsArea, JoinArea, TasksArea, TopicsArea, FilesArea, UploadArea, DetailsArea, MicroCoursesArea, LiveArea)
