/*
 * Holds one quiz question, its four options, the correct answer and the chosen one. Every field
 * starts as "".
 */
package com.pelbeza.onesutherland.model;

public class QuizQuestion {
    public String category = "", quizID = "", questionID = "", title = "", question = "",
    answer = "", option1 = "", option2 = "", option3 = "", option4 = "", selectedAnswer = "";
}
